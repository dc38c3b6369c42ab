/*
 * Checks that BaseDataIdHolder keys ids by field and code, gives nothing for a null code, keeps
 * values per thread and empties on clear.
 */
package kd.scm.pur.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class BaseDataIdHolderTest {

    @Test
    void cachesIdsByFieldAndCodePerThreadUntilCleared() throws InterruptedException {
        BaseDataIdHolder.put("supplier", "S01", 7L);
        assertEquals(Long.valueOf(7L), BaseDataIdHolder.get("supplier", "S01"));
        assertNull(BaseDataIdHolder.get("material", "S01"));
        // Even after a put, a lookup with a null code gives null.
        BaseDataIdHolder.put("supplier", null, 8L);
        assertNull(BaseDataIdHolder.get("supplier", null));

        // The starting value is -1, so a null afterward shows that the other thread's lookup ran
        // and found nothing.
        AtomicReference<Long> seenByOtherThread = new AtomicReference<>(-1L);
        Thread other = new Thread(() -> seenByOtherThread.set(BaseDataIdHolder.get("supplier", "S01")));
        other.start();
        other.join();
        assertNull(seenByOtherThread.get());

        // Clearing at the end also keeps these entries from reaching later tests that run on the
        // same thread.
        BaseDataIdHolder.clear();
        assertNull(BaseDataIdHolder.get("supplier", "S01"));
    }
}
