/*
 * Checked exception carrying a DatabaseReservationCounter; CounterReservation's constructor passes
 * it on from acquire.
 */
package com.bradanor.mobilemet;

final class ReservationException extends Exception {
    final DatabaseReservationCounter counter;
    public ReservationException(DatabaseReservationCounter notifyTo) {
        super();
        counter = notifyTo;
    }
    private static final long serialVersionUID = 1L;
}
