/*
 * Holds one day string and the time slots attached to it.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.ArrayList;

public class QueueDay {
    public String day;
    public String id;
    public ArrayList<QueueTime> queue_times;
}
