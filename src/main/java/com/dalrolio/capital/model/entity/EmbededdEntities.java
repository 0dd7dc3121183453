/*
 * Marker interface that makes BarakModel types JPA-embeddable, adding no members.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.barak.BarakModel;

import javax.persistence.Embeddable;

@Embeddable
public interface EmbededdEntities extends BarakModel {
}
