/*
 * Holds one acquisition of a DatabaseReservationCounter. The constructor acquires, and release
 * hands it back once.
 */
package com.bradanor.mobilemet;

final class CounterReservation implements Util.Reservation {
    final DatabaseReservationCounter counter;
    private boolean released;

    public CounterReservation (DatabaseReservationCounter counterSource) throws ReservationException {
        this.counter = counterSource;
        released = false;
        counterSource.acquire();
    }

    @Override
    public final void release () {
        // The flag makes repeated release calls harmless, so the counter is decremented at most
        // once per reservation.
        if (!released) {
            released = true;
            counter.release();
        }
    }
}
