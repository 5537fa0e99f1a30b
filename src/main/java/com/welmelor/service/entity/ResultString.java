package com.welmelor.service.entity;

/**
 * Answer whose data nobody reads, so only the code and the message are kept.
 */
public class ResultString extends Result {
}
