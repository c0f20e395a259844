/*
 * Holds one question and its answer as two strings set only through setters. Both are null on a
 * new instance until setQ and setA are called.
 */
package com.velnotra.saltlakecomiccon.model;

/**
 * One question and its answer.
 */
public class FAQ {

    private String q;
    private String a;

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }
}
