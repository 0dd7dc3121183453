/*
 * A JPA entity for a trader, with a generated surrogate key, a first and last name, and a separate
 * string id. The table-level unique constraint stops two rows from sharing the same first-name and
 * last-name pair. Setters marked @UIBindable are the ones the UI binds to.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "firstName", "lastName" }) })
public class Trader extends BarakModelImpl {

    // Database key, assigned by the persistence provider on persist and null before then.
    private Integer hibernateId;
    private String firstName;
    private String lastName;
    // Business identifier stored as an ordinary column; it is not the primary key and is not
    // unique by any constraint here.
    private String id;

    public Trader() {
        super();
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public String getFirstName() {
        return firstName;
    }

    @UIBindable
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @UIBindable
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    @UIBindable
    public void setId(String id) {
        this.id = id;
    }
}
