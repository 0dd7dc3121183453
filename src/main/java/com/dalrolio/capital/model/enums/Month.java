/*
 * Calendar months plus NONE, which has id 0. Each constant has a numeric id and a two-digit
 * string. A month is found by exact constant name or by id through monthById. next and previous
 * wrap around the year, and ActiveMonthComparator orders months starting from a current month.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.PositionPart;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;

import java.util.Comparator;
import java.util.Map;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public enum Month implements BarakModel,PositionPart {

    NONE (0, "00"),

    JAN (1, "01"),
    FEB (2, "02"),
    MAR (3, "03"),
    APR (4, "04"),
    MAY (5, "05"),
    JUN (6, "06"),
    JUL (7, "07"),
    AUG (8, "08"),
    SEP (9, "09"),
    OCT (10, "10"),
    NOV (11, "11"),
    DEC (12, "12");



    private final int id;

    public final String jpMonthIndex;

    Month(int id, String jpMonthIndex) {
        this.id= id;
        this.jpMonthIndex = jpMonthIndex;
    }

    public int getId() {
        return this.id;
    }
    
    public String getName(){
    	return this.name();
    }
    
    @Override
    public String toString() {
    	return getName();
    }
    
	public static Month fromString(String name){
		return(valueOf(name));
	}
	
	/**
	 * This is a map lookup, so an id outside 0 to 12 returns null.
	 */
	public static Month fromId(int id){
		return monthById.get(id);
	}
	
	/**
	 * DEC wraps to JAN; NONE also gives JAN, since 0 + 1 = 1.
	 */
	public Month next(){
		int newId = id < 12 ? id+1 : 1 ;
		return fromId(newId);
	}
	
	/**
	 * JAN wraps to DEC; NONE also gives DEC, since 0 is not above 1.
	 */
	public Month previous(){
		int newId =  id > 1 ? id-1 : 12 ;
		return fromId(newId);
	}
	
	static final Map<Integer,Month> monthById = Predicates.from(Month.values()).byUnique(new Transformer<Month, Integer>() {

		public Integer transform(Month in) {
			return in.id;
		}

	});

	/**
	 * With November as the current month, the order is NOV, DEC, JAN through OCT, then NONE last;
	 * the no-argument constructor uses today's month.
	 */
	public static class ActiveMonthComparator implements Comparator<Month>{
	    int currMonth;

		public ActiveMonthComparator(){
			DateMidnight date = new DateMidnight();
			currMonth = date.getMonthOfYear();
		}

		public ActiveMonthComparator(DateTime currDate){
  			currMonth = currDate.toDateMidnight().getMonthOfYear();
		}


		public int compare(Month o1, Month o2) {
            return o1.getMonthIndexRelevantToMonth(currMonth).compareTo(o2.getMonthIndexRelevantToMonth(currMonth));
        }
    }

	/**
	 * Forward distance in months: FEB from NOV is 12 - 11 + 2 = 3, and NOV from FEB is 9.
	 */
	public Integer getMonthIndexRelevantToCurrMonth(Month curMonth){
		return this.getId() >= curMonth.getId() ? this.getId() - curMonth.getId() : DEC.getId() - curMonth.getId() + this.getId();
	}

    /**
     * Months on or after monthId keep their id and earlier months get id + 13. With monthId 11,
     * JAN scores 14 and sorts after DEC at 12. NONE scores 100.
     */
    private Integer getMonthIndexRelevantToMonth(int monthId) {
        return this.getId() >= monthId ? this.getId() :  (this.getId() == 0 ? 100 :   this.getId() + DEC.getId() + 1);
    }

	/**
	 * valueOf needs the exact constant name, such as "MAR", and throws IllegalArgumentException
	 * otherwise.
	 */
	public static boolean isQuarterMonth(String optionMonthStr) {
		Month month = Month.fromString(optionMonthStr);
		return isQuarterMonth(month);
	}

    /**
     * True for MAR, JUN, SEP and DEC; NONE and null give false.
     */
    public static boolean isQuarterMonth(Month month) {
        return null!= month && 0!= month.getId() && 0 == month.getId() % 3 ;
    }
}
