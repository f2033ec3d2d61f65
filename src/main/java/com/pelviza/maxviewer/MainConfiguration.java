/*
 * Declares one callback, arriveOnPage, that implementing classes must provide.
 */
package com.pelviza.maxviewer;

public interface MainConfiguration {
    
    void arriveOnPage();
    
}
