/*
 * Checks PurchaseUtil against the purchase-list asset and the game server. load sets a callback,
 * calls init and waits up to 10 s for OnInitSuccess, after which the test queries the list by sku,
 * by two ints and by iterator. The pre-purchase test sends transactions to the server and reads
 * the code the handler receives.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseInitCallbackInterface;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The purchase list from the manifest's asset, and the pre-purchase. */
public class PurchaseUtilTest extends GameTest {


    @After
    public void dropCallback() {
        // Cleared after each test so that a later init cannot count down a finished test's latch.
        PurchaseUtil.SetCallback(null);
    }

    private void load() throws Exception {
        // A latch of one lets the test block until the callback fires, even when it fires on
        // another thread.
        final CountDownLatch loaded = new CountDownLatch(1);
        PurchaseUtil.SetCallback(new PurchaseInitCallbackInterface() {
            public void OnInitSuccess() {
                loaded.countDown();
            }
        });
        PurchaseUtil.init();
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void listIsReadFromTheAssetAndCallsBack() throws Exception {
        load();
        assertArrayEquals(new String[] {"wjdmx.gold.60", "wjdmx.gold.300", "wjdmx.month.card"}, PurchaseUtil.GetAllSkus());
        // The two-int lookup must match exactly: 300 finds wjdmx.gold.300, while 301 finds nothing
        // and gives null.
        assertEquals("wjdmx.gold.300", PurchaseUtil.findPurchase(1, 300).sku);
        assertNull(PurchaseUtil.findPurchase(1, 301));
        // When nothing matches, findPurchases returns an empty array, not null.
        assertEquals(1, PurchaseUtil.findPurchases(2, 1).length);
        assertEquals(0, PurchaseUtil.findPurchases(2, 2).length);
        // The sku lookup ignores case, so the upper-case sku still finds the month card. Its price
        // is the string 25 and its isMonth is 1.
        PurchaseItem month = PurchaseUtil.findPurchase("WJDMX.MONTH.CARD");
        assertEquals(1, month.isMonth);
        assertEquals("25", month.price);
        int count = 0;
        // The iterator must yield exactly the three items GetAllSkus listed.
        for (Iterator<PurchaseItem> it = PurchaseUtil.iterator(); it.hasNext(); it.next()) {
            count++;
        }
        assertEquals(3, count);
    }

    private int prePurchase(PurchaseTransaction trans) throws Exception {
        // A queue of one carries the code from the handler's thread. If 10 s pass, poll returns
        // null, and unboxing that into int throws NullPointerException, failing the test.
        final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(1);
        PurchaseUtil.PrePurchase("android", "uc", trans, new PrePurchaseHandler() {
            public void handle(int code, PurchaseTransaction transaction) {
                codes.add(code);
            }
        });
        return codes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void prePurchaseTakesTheServersPreOrderOrError() throws Exception {
        load();
        PurchaseItem item = PurchaseUtil.findPurchase(1, 60);
        PurchaseTransaction trans = new PurchaseTransaction("u1", "r7", "s2", "order1", item);
        // The first pre-purchase must succeed with code 0 and leave a 32-character preOrder on the
        // transaction.
        assertEquals(0, prePurchase(trans));
        assertEquals(32, trans.preOrder.length());

        PurchaseTransaction noOrder = new PurchaseTransaction("u1", "r7", "s2", null, item);
        // Without an order, the answer is code 1, SYSTEM_ERROR's ordinal, and preOrder stays null.
        assertEquals(1, prePurchase(noOrder));
        assertNull(noOrder.preOrder);
    }
}
