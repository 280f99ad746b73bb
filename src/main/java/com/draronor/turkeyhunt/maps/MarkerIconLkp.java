/*
 * Translates between map marker drawables, integer icon types numbered 1 to 36, and display names,
 * and tells whether an icon type may be filtered by time. getIconIDFromResource and
 * getResourceFromIconType are inverse tables over the same 36 pairs, so a type number turns back
 * into the same drawable. getNameFromResource keys on the drawable, so a type number must first go
 * through getResourceFromIconType before it can be named, while canFilterByTime works on the type
 * number itself. Unknown inputs fall through to a fixed fallback value in each method rather than
 * throwing.
 */
package com.draronor.turkeyhunt.maps;

import com.draronor.turkeyhunt.R;

/**
 * All members are static lookups with no state, so the class is used without an instance; the four
 * tables cover the same icon set and must be edited together when an icon is added.
 */
@SuppressWarnings("unused")
public class MarkerIconLkp {
	// Use to turn a drawable icon to an int variable.
	public static int getIconIDFromResource(int resource){
		// Stays -1 when the drawable matches no case, which lies outside the 1 to 36 range;
		// passing that -1 to getResourceFromIconType yields R.drawable.dummy.
		int iconID = -1;
		
		// Each case maps one drawable to its fixed type number, e.g. R.drawable.ic_turkey_feather
		// gives 3; these numbers must match the cases in getResourceFromIconType and
		// canFilterByTime.
		switch (resource){
			case R.drawable.ic_turkey_antler_shed:
				iconID = 1;
				break;
			case R.drawable.ic_turkey_dusting:
				iconID = 2;
				break;	
			case R.drawable.ic_turkey_feather:
				iconID = 3;
				break;	
			case R.drawable.ic_turkey_feedingarea:
				iconID = 4;
				break;	
			case R.drawable.ic_turkey_gobble:
				iconID = 5;
				break;	
			case R.drawable.ic_turkey_harvest:
				iconID = 6;
				break;	
			case R.drawable.ic_turkey_mature:
				iconID = 7;
				break;	
			case R.drawable.ic_turkey_roosted:
				iconID = 8;
				break;	
			case R.drawable.ic_turkey_roosted_gobbler:
				iconID = 9;
				break;	
			case R.drawable.ic_turkey_scat:
				iconID = 10;
				break;	
			case R.drawable.ic_turkey_scratch:
				iconID = 11;
				break;	
			case R.drawable.ic_turkey_sighting:
				iconID = 12;
				break;	
			case R.drawable.ic_turkey_struttingarea:
				iconID = 13;
				break;	
			case R.drawable.ic_turkey_track:
				iconID = 14;
				break;	
			case R.drawable.ic_turkey_trail:
				iconID = 15;
				break;
			case R.drawable.ic_turkey_marks:
				iconID = 16;
				break;
			case R.drawable.ic_scouting_field:
				iconID = 17;
				break;
			case R.drawable.ic_turkey_bait_pile:
				iconID = 18;
				break;
			case R.drawable.ic_scouting_blind:
				iconID = 19;
				break;
			case R.drawable.ic_scouting_club:
				iconID = 20;
				break;
			case R.drawable.ic_scouting_feeder:
				iconID = 21;
				break;
			case R.drawable.ic_scouting_foodplot:
				iconID = 22;
				break;
			case R.drawable.ic_scouting_no_trespassing:
				iconID = 23;
				break;
			case R.drawable.ic_scouting_hazard:
				iconID = 24;
				break;
			case R.drawable.ic_scouting_minerals:
				iconID = 25;
				break;
			case R.drawable.ic_turkey_potential_setup:
				iconID = 26;
				break;
			case R.drawable.ic_scouting_food:
				iconID = 27;
				break;
			case R.drawable.ic_scouting_parking:
				iconID = 28;
				break;
			case R.drawable.ic_turkey_pinch_point:
				iconID = 29;
				break;
			case R.drawable.ic_scouting_structure:
				iconID = 30;
				break;
			case R.drawable.ic_scouting_task:
				iconID = 31;
				break;
			case R.drawable.ic_scouting_camera:
				iconID = 32;
				break;
			case R.drawable.ic_scouting_trap:
				iconID = 33;
				break;
			case R.drawable.ic_turkey_obstacle:
				iconID = 34;
				break;
			case R.drawable.ic_scouting_water:
				iconID = 35;
				break;
			// Highest type number, 36; canFilterByTime groups it with the time-filterable types 1
			// to 16.
			case R.drawable.ic_trophy_predetor:
				iconID = 36;
				break;
		}
		
		// Chaining this result into getResourceFromIconType gives the dummy drawable when it is
		// -1.
		return iconID;
	}
	
	// Use to get the actual resource from the icon type integer.
	public static int getResourceFromIconType(int iconID){
		// The initial 0 is always overwritten, because the default branch assigns
		// R.drawable.dummy.
		int resource = 0;
		
		// Reverses getIconIDFromResource case by case, e.g. 3 gives R.drawable.ic_turkey_feather,
		// so getResourceFromIconType(getIconIDFromResource(r)) returns r for each of the 36 mapped
		// drawables.
		switch(iconID){
			case 1:
				resource = R.drawable.ic_turkey_antler_shed;
				break;
			case 2:
				resource = R.drawable.ic_turkey_dusting;
				break;	
			case 3:
				resource = R.drawable.ic_turkey_feather;
				break;	
			case 4:	
				resource = R.drawable.ic_turkey_feedingarea;
				break;	
			case 5:	
				resource = R.drawable.ic_turkey_gobble;
				break;	
			case 6:	
				resource = R.drawable.ic_turkey_harvest;
				break;	
			case 7:	
				resource = R.drawable.ic_turkey_mature;
				break;	
			case 8:	
				resource = R.drawable.ic_turkey_roosted;
				break;	
			case 9:	
				resource = R.drawable.ic_turkey_roosted_gobbler;
				break;	
			case 10:	
				resource = R.drawable.ic_turkey_scat;
				break;	
			case 11:	
				resource = R.drawable.ic_turkey_scratch;
				break;	
			case 12:	
				resource = R.drawable.ic_turkey_sighting;
				break;	
			case 13:	
				resource = R.drawable.ic_turkey_struttingarea;
				break;	
			case 14:	
				resource = R.drawable.ic_turkey_track;
				break;	
			case 15:	
				resource = R.drawable.ic_turkey_trail;
				break;
			case 16: 
				resource = R.drawable.ic_turkey_marks;
				break;
			case 17:
				resource = R.drawable.ic_scouting_field;
				break;
			case 18:
				resource = R.drawable.ic_turkey_bait_pile;
				break;
			case 19:
				resource = R.drawable.ic_scouting_blind;
				break;
			case 20:
				resource = R.drawable.ic_scouting_club;
				break;
			case 21:	
				resource = R.drawable.ic_scouting_feeder;
				break;
			case 22:
				resource = R.drawable.ic_scouting_foodplot;
				break;
			case 23:
				resource = R.drawable.ic_scouting_no_trespassing;
				break;
			case 24:
				resource = R.drawable.ic_scouting_hazard;
				break;
			case 25:	
				resource = R.drawable.ic_scouting_minerals;
				break;
			case 26:
				resource = R.drawable.ic_turkey_potential_setup;
				break;
			case 27:
				resource = R.drawable.ic_scouting_food;
				break;
			case 28:
				resource = R.drawable.ic_scouting_parking;
				break;
			case 29:	
				resource = R.drawable.ic_turkey_pinch_point;
				break;
			case 30: 
				resource = R.drawable.ic_scouting_structure;
				break;
			case 31:
				resource =  R.drawable.ic_scouting_task;
				break;
			case 32:
				resource = R.drawable.ic_scouting_camera;
				break;
			case 33:
				resource =  R.drawable.ic_scouting_trap;
				break;
			case 34:
				resource = R.drawable.ic_turkey_obstacle;
				break;
			case 35:
				resource = R.drawable.ic_scouting_water;
				break;
			case 36:
				resource = R.drawable.ic_trophy_predetor;
				break;
			// Any number outside 1 to 36, including 0 and the -1 from an unmapped drawable, falls
			// back to the dummy drawable.
			default:	
				resource = R.drawable.dummy;
				break;
		}
		
		// Always a drawable id: one of the 36 marker icons or the dummy.
		return resource;
	}
	
	// Use to get the display name of an icon resource.
		public static String getNameFromResource(int iconResource){
			// An unmapped drawable yields the empty string; R.drawable.dummy, which
			// getResourceFromIconType returns for unknown types, is not among the cases and so
			// also yields "".
			String iconName = "";
			
			// Keys on the drawable id, not the type number; to name type 12, convert it with
			// getResourceFromIconType first to get ic_turkey_sighting, which then gives "Sighting
			// (General)".
			switch(iconResource){
				case R.drawable.ic_turkey_antler_shed:
					iconName = "Deer Antler Shed";
					break;
				case R.drawable.ic_turkey_dusting:
					iconName = "Dust Area";
					break;	
				case R.drawable.ic_turkey_feather:
					iconName = "Feathers";
					break;	
				case R.drawable.ic_turkey_feedingarea:	
					iconName = "Feeding Area";
					break;	
				case R.drawable.ic_turkey_gobble:	
					iconName = "Gobble Heard";
					break;	
				case R.drawable.ic_turkey_harvest:	
					iconName = "Harvest";
					break;	
				case R.drawable.ic_turkey_mature:	
					iconName = "Mature Gobbler Sighting";
					break;	
				case R.drawable.ic_turkey_roosted:	
					iconName = "Roost Area";
					break;	
				case R.drawable.ic_turkey_roosted_gobbler:	
					iconName = "Roosted Gobbler";
					break;	
				case R.drawable.ic_turkey_scat:	
					iconName = "Scat";
					break;	
				case R.drawable.ic_turkey_scratch:	
					iconName = "Scratching";
					break;	
				case R.drawable.ic_turkey_sighting:	
					iconName = "Sighting (General)";
					break;	
				case R.drawable.ic_turkey_struttingarea:	
					iconName = "Strut Area";
					break;	
				case R.drawable.ic_turkey_track:	
					iconName = "Tracks";
					break;	
				case R.drawable.ic_turkey_trail:	
					iconName = "Travel Route";
					break;
				case R.drawable.ic_turkey_marks: 
					iconName = "Wingtip Drag Marks";
					break;
				case R.drawable.ic_scouting_field:
					iconName = "Agriculture Field";
					break;
				case R.drawable.ic_turkey_bait_pile:
					iconName = "Bait Pile";
					break;
				case R.drawable.ic_scouting_blind:
					iconName = "Blind";
					break;
				case R.drawable.ic_scouting_club:
					iconName = "Club";
					break;
				case R.drawable.ic_scouting_feeder:	
					iconName = "Feeder";
					break;
				case R.drawable.ic_scouting_foodplot:
					iconName = "Food Plot";
					break;
				case R.drawable.ic_scouting_no_trespassing:
					iconName = "Gate";
					break;
				case R.drawable.ic_scouting_hazard:
					iconName = "Hazard";
					break;
				case R.drawable.ic_scouting_minerals:	
					iconName = "Mineral Location";
					break;
				case R.drawable.ic_turkey_potential_setup:
					iconName = "New Set Up";
					break;
				case R.drawable.ic_scouting_food:
					iconName = "Other Food Source";
					break;
				case R.drawable.ic_scouting_parking:
					iconName = "Parking";
					break;
				case R.drawable.ic_turkey_pinch_point:	
					iconName = "Pinch Point";
					break;
				case R.drawable.ic_scouting_structure: 
					iconName = "Structure";
					break;
				case R.drawable.ic_scouting_task:
					iconName = "Task";
					break;
				case R.drawable.ic_scouting_camera:
					iconName = "Trail Camera";
					break;
				case R.drawable.ic_scouting_trap:
					iconName = "Trap";
					break;
				case R.drawable.ic_turkey_obstacle:
					iconName = "Travel Obstacle";
					break;
				case R.drawable.ic_scouting_water:
					iconName = "Water Hole";
					break;
				case R.drawable.ic_trophy_predetor:
					iconName = "Predator";
					break;
				default:	
					iconName = "";
					break;
			}
			
			return iconName;
		}
		// Should this icon type even be allowed to filter by date?
		public static int canFilterByTime(int iconID){
			// The parameter is reused as the result, so the returned value is a 1 or 0 flag rather
			// than the type passed in.
			switch(iconID){
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				// Types 1 to 16 and 36 return 1, e.g. canFilterByTime(3) for feathers gives 1.
				case 36:
					iconID = 1;
					break;
				// Types 17 to 35 each return 0 through their own case; the order of these cases
				// does not change the result because each ends with break.
				case 32:
					iconID = 0;
					break;
				case 33:
					iconID =  0;
					break;
				case 31:
					iconID =  0;
					break;
				case 30: 
					iconID =  0;
					break;
				case 29:	
					iconID =  0;
					break;
				case 28:
					iconID =  0;
					break;
				case 27:
					iconID =  0;
					break;
				case 26:
					iconID =  0;
					break;
				case 25:	
					iconID =  0;
					break;
				case 24:
					iconID =  0;
					break;
				case 23:
					iconID =  0;
					break;
				case 22:
					iconID =  0;
					break;
				case 21:	
					iconID =  0;
					break;
				case 20:
					iconID =  0;
					break;
				case 19:
					iconID =  0;
					break;
				case 18:
					iconID =  0;
					break;
				case 17:
					iconID =  0;
					break;	
				case 34:
					iconID = 0;
					break;
				case 35:
					iconID =  0;
					break;
				// Unknown types, including -1 and 0, also return 0, so only the seventeen listed
				// types return 1.
				default:	
					iconID =  0;
					break;
			}
			
			return iconID;
		}

}
