/*
 * One bookable slot, with its capacity (total) and how many are booked.
 */
package com.velnotra.saltlakecomiccon.model;

public class QueueTime {
    public String id;
    public String start_time;
    public String end_time;
    public int total;
    public int booked;
    public Boolean full = false;

}
