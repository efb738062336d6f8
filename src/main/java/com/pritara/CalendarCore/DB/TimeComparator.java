/*
 * Orders events by start time. Hour and minute are folded into one number, so 9:30 becomes 930 and
 * 14:05 becomes 1405, which puts 9:30 first.
 */
package com.pritara.CalendarCore.DB;

import com.pritara.CalendarCore.event.EventFormat;

import java.util.Comparator;

//Comparator für Uhrzeiten
class TimeComparator implements Comparator<EventFormat> {
    @Override
    public int compare(EventFormat aT, EventFormat bT) {
        return (aT.getStartTimeHr()*100+aT.getStartTimeMin()) - (bT.getStartTimeHr()*100+bT.getStartTimeMin());
    }
}
