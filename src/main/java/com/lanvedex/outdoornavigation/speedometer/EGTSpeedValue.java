/*
 * Defines the 22 selectable speed-limit steps, 25 to 130 in steps of 5, and each constant
 * overrides getValue to return its own number. fromString turns a stored constant name back into a
 * constant. getIndexBySpeedlimitValue turns a constant into its zero-based position, which matches
 * the declaration order that values() returns. The speed-limit list screen builds its rows in that
 * order and relies on this match to preselect the current value.
 */
package com.lanvedex.outdoornavigation.speedometer;

public enum EGTSpeedValue {
	// 25-130, step 5
	Speed_25 {
		public int getValue() {
			return 25;
		}
	},
	Speed_30 {
		public int getValue() {
			return 30;
		}
	},
	Speed_35 {
		public int getValue() {
			return 35;
		}
	},
	Speed_40 {
		public int getValue() {
			return 40;
		}
	},
	Speed_45 {
		public int getValue() {
			return 45;
		}
	},
	Speed_50 {
		public int getValue() {
			return 50;
		}
	},
	Speed_55 {
		public int getValue() {
			return 55;
		}
	},
	Speed_60 {
		public int getValue() {
			return 60;
		}
	},
	Speed_65 {
		public int getValue() {
			return 65;
		}
	},
	Speed_70 {
		public int getValue() {
			return 70;
		}
	},
	Speed_75 {
		public int getValue() {
			return 75;
		}
	},
	Speed_80 {
		public int getValue() {
			return 80;
		}
	},
	Speed_85 {
		public int getValue() {
			return 85;
		}
	},
	Speed_90 {
		public int getValue() {
			return 90;
		}
	},
	Speed_95 {
		public int getValue() {
			return 95;
		}
	},
	Speed_100 {
		public int getValue() {
			return 100;
		}
	},
	Speed_105 {
		public int getValue() {
			return 105;
		}
	},
	Speed_110 {
		public int getValue() {
			return 110;
		}
	},
	Speed_115 {
		public int getValue() {
			return 115;
		}
	},
	Speed_120 {
		public int getValue() {
			return 120;
		}
	},
	Speed_125 {
		public int getValue() {
			return 125;
		}
	},
	Speed_130 {
		public int getValue() {
			return 130;
		}
	};
	
	/**
	 * Every constant above overrides this method, so none of them returns this 0, and callers
	 * always get the constant's own number.
	 */
	public int getValue(){
		return 0;
	};
	
	/**
	 * Compares aValue with each constant's name, which enum toString gives unless overridden (for
	 * example "Speed_45"). compareTo makes the match exact and case-sensitive, and aValue must not
	 * be null because compareTo throws on a null argument.
	 */
	public static EGTSpeedValue fromString(String aValue) {
			if( EGTSpeedValue.Speed_25.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_25;
			if( EGTSpeedValue.Speed_30.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_30;
			if( EGTSpeedValue.Speed_35.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_35;
			if( EGTSpeedValue.Speed_40.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_40;
			if( EGTSpeedValue.Speed_45.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_45;
			if( EGTSpeedValue.Speed_50.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_50;
			if( EGTSpeedValue.Speed_55.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_55;
			if( EGTSpeedValue.Speed_60.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_60;
			if( EGTSpeedValue.Speed_65.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_65;
			if( EGTSpeedValue.Speed_70.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_70;
			if( EGTSpeedValue.Speed_75.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_75;
			if( EGTSpeedValue.Speed_80.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_80;
			if( EGTSpeedValue.Speed_85.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_85;
			if( EGTSpeedValue.Speed_90.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_90;
			if( EGTSpeedValue.Speed_95.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_95;
			if( EGTSpeedValue.Speed_100.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_100;
			if( EGTSpeedValue.Speed_105.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_105;
			if( EGTSpeedValue.Speed_110.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_110;
			if( EGTSpeedValue.Speed_115.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_115;
			if( EGTSpeedValue.Speed_120.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_120;	
			if( EGTSpeedValue.Speed_125.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_125;
			if( EGTSpeedValue.Speed_130.toString().compareTo(aValue)==0 )return EGTSpeedValue.Speed_130;		
		
		// Any unmatched string, such as "45" or "speed_45", falls back to Speed_30 and does not
		// fail.
		return EGTSpeedValue.Speed_30;
	}
	
	/**
	 * Returns the same number as aValue.ordinal() for each of the 22 constants, so Speed_50 gives
	 * 5 and Speed_130 gives 21. The result can be used directly as a list position when rows are
	 * added in values() order, so reordering or adding constants means changing this table and
	 * that order together.
	 */
	public static int getIndexBySpeedlimitValue(EGTSpeedValue aValue) {
		// Every constant has a case below, so this initial 1 is always overwritten; a null aValue
		// throws in the switch before any case runs.
		int idx = 1;
		switch (aValue) {
			case Speed_25:
				idx = 0;
				break;
			case Speed_30:
				idx = 1;
				break;
			case Speed_35:
				idx = 2;
				break;
			case Speed_40:
				idx = 3;
				break;
			case Speed_45:
				idx = 4;
				break;
			case Speed_50:
				idx = 5;
				break;
			case Speed_55:
				idx = 6;
				break;
			case Speed_60:
				idx = 7;
				break;
			case Speed_65:
				idx = 8;
				break;
			case Speed_70:
				idx = 9;
				break;
			case Speed_75:
				idx = 10;
				break;
			case Speed_80:
				idx = 11;
				break;
			case Speed_85:
				idx = 12;
				break;
			case Speed_90:
				idx = 13;
				break;
			case Speed_95:
				idx = 14;
				break;
			case Speed_100:
				idx = 15;
				break;
			case Speed_105:
				idx = 16;
				break;
			case Speed_110:
				idx = 17;
				break;
			case Speed_115:
				idx = 18;
				break;
			case Speed_120:
				idx = 19;
				break;	
			case Speed_125:
				idx = 20;
				break;
			case Speed_130:
				idx = 21;
				break;		
		}
		return idx;
	}
}
