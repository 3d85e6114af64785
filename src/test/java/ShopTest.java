/*
 * Drives the card shop on map 1 in two ways: a human buys with too few coupons, then with a full
 * hand, then successfully, and sells the card back, and a computer player buys on its own turn.
 * Coupon balances and the count of card index 1 are read from arrays shared with the screen, so
 * the tests set them directly between key presses.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Map 1: cell 7 is the card shop. The seeded shop offers one card, 骰子卡 for 30 点卷. */
public class ShopTest {
    @Test
    public void buyAndSellForCouponsRefusingTooFewAndAFullHand() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        Emulator.status(screen, 1 - h, 3, 20);
        int[] coupons = (int[]) Emulator.get(screen, "couponCounts");
        byte[] cards = Emulator.bytes2(screen, "cardCounts")[h];
        Emulator.land(screen, 6, new int[] {6, 7, 7}, new int[] {0, 0, 0});
        Emulator.message(screen, "欢迎来到卡片商店");
        Emulator.waitMenu(screen);
        // With no coupons the first purchase is refused.
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "对不起，你的点卷不够");
        Emulator.idle(screen);
        coupons[h] = 100;
        // Nine of card 1 counts as a full hand, so this purchase is refused and the balance stays
        // at 100.
        cards[1] = 9;
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "对不起，你的骰子卡已满");
        Emulator.idle(screen);
        assertEquals(100, coupons[h]);
        cards[1] = 1;
        Emulator.press(screen, Emulator.FIVE);
        // Gives the screen time to apply the trade before the fields are read.
        Thread.sleep(300);
        // 100 minus the 30-coupon price leaves 70, and the single offer is gone from the buy list.
        assertEquals(70, coupons[h]);
        assertEquals(2, cards[1]);
        assertEquals(0, Emulator.num(screen, "buyListSize"));

        Emulator.press(screen, Emulator.RIGHT);
        Emulator.press(screen, Emulator.FIVE);
        Thread.sleep(300);
        // Selling the card back pays 20, so 70 becomes 90 and the hand drops back to one.
        assertEquals(90, coupons[h]);
        assertEquals(1, cards[1]);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.message(screen, "谢谢你的惠顾");
        Emulator.turnEnd(screen, h);
    }

    @Test
    public void theComputerBuysWhatItCanAfford() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        int[] coupons = (int[]) Emulator.get(screen, "couponCounts");
        byte[] cards = Emulator.bytes2(screen, "cardCounts")[cpu];
        // Clearing the hand and granting 100 coupons leaves the card's 30 price as the only thing
        // that decides the purchase.
        Arrays.fill(cards, (byte) 0);
        coupons[cpu] = 100;
        Emulator.bytes2(screen, "playerPara")[cpu][1] = 0;
        Emulator.place(screen, cpu, 6);
        Emulator.status(screen, h, 3, 0);
        Emulator.turnEnd(screen, h);
        Emulator.seed(screen, new int[] {6, 7, 7}, new int[] {0, 0, 0});
        Emulator.turnEnd(screen, cpu);
        // The computer ends on cell 7, the shop, holding one card and 100 − 30 = 70 coupons.
        assertEquals(7, Emulator.bytes2(screen, "playerPara")[cpu][0]);
        assertEquals(1, cards[1]);
        assertEquals(70, coupons[cpu]);
    }
}
