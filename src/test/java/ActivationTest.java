import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The trial gate: games past the first three of the menu need an order paid through the billing platform. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {
	static final String ORDER = "POST /bizcontrol/OrderSingleGame ";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.waitFor("the user id", () -> !"".equals(Phone.get(NetworkSyncThread.class, null, "userId")), 5000);
	}

	/** chooses the shell game (fourth in the menu) and confirms the order at the prompt */
	static void order() throws Exception {
		Phone.choose(3);
		Phone.waitFor("the activation prompt", () -> GameEngine.state == 20, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the answer to the order", () -> GameEngine.state == 22, 10000);
	}

	static String message() throws Exception {
		return (String) Phone.get(GameEngine.class, null, "message");
	}

	@Test
	public void a_unpaidOrderLeavesTheGameLocked() throws Exception {
		Phone.choose(3);
		Phone.waitFor("the activation prompt", () -> GameEngine.state == 20, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu", () -> MenuCanvas.activated, 3000);
		assertFalse("back sends no order", GatewayStandIn.requests.toString().contains(ORDER));

		order();
		assertTrue(message(), message().startsWith("\u60a8\u8fd8\u6ca1\u6709\u8ba2\u8d2d\u672c\u4e1a\u52a1"));
		assertFalse(ActivationClient.activated);
		assertTrue(GatewayStandIn.requests.contains(ORDER + "userid=" + Phone.get(NetworkSyncThread.class, null, "userId")));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu", () -> MenuCanvas.activated, 3000);
		Phone.choose(3);
		Phone.waitFor("the activation prompt again", () -> GameEngine.state == 20, 5000);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void b_silentGatewayFailsTheActivation() throws Exception {
		GatewayStandIn.stop();
		try {
			order();
		} finally {
			GatewayStandIn.start(Phone.gatewayPort);
		}
		assertTrue(message(), message().startsWith("\u6fc0\u6d3b\u5931\u8d25") && message().endsWith("\u8bf7\u8fd4\u56de\u91cd\u8bd5"));
		assertFalse(ActivationClient.activated);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu", () -> MenuCanvas.activated, 3000);
	}

	@Test
	public void c_paidOrderActivatesForGoodAndStartsTheGame() throws Exception {
		GatewayStandIn.answerPaid(true);
		order();
		assertTrue(message(), message().contains("1300"));
		assertTrue(ActivationClient.activated);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the chosen game", () -> GameEngine.state == 10 && GameEngine.gameMode == 4, 5000);

		GatewayStandIn.answerPaid(false);
		Phone.restart();
		assertTrue("the saved activation is restored", ActivationClient.activated);
		Phone.choose(3);
		Phone.waitFor("the game, without a prompt", () -> GameEngine.state == 10 || GameEngine.state == 20, 5000);
		assertEquals(10, GameEngine.state);
	}
}
