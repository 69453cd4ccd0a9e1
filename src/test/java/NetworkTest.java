import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The game's server through the gateway stand-in: the user id, 更多游戏, and 推荐给好友 by SMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
	static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		Message.addListener((level, title, text, error) -> reported.add(text));
		Phone.start();
		Phone.waitFor("the user id", () -> !"".equals(Phone.get(NetworkSyncThread.class, null, "userId")), 5000);
	}

	static long requests(String path) {
		return GatewayStandIn.requests.stream().filter(r -> r.startsWith("GET " + path)).count();
	}

	@Test
	public void a_silentGatewayFailsMoreGamesAndStoresNothing() throws Exception {
		GatewayStandIn.stop();
		try {
			Phone.choose(13);
			Phone.waitFor("the failure", () -> GameEngine.state == 30 && GameEngine.networkState == 3, 10000);
		} finally {
			GatewayStandIn.start(Phone.gatewayPort);
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu", () -> MenuCanvas.activated, 3000);
		assertEquals(0, GameEngine.links.length);
		assertEquals("", GameEngine.downloadUrl);
		// the failed download closed the store again: MIDP deletes only a closed store
		RecordStore.deleteRecordStore("flack");
	}

	@Test
	public void b_moreGamesListsThePromotionsAndOpensTheChosenLink() throws Exception {
		Phone.choose(13);
		Phone.waitFor("the list", () -> GameEngine.state == 30 && GameEngine.networkState == 0, 10000);
		assertArrayEquals(new String[] { "\u6210\u8bed\u63a5\u9f99", "\u6570\u72ec\u6311\u6218" }, (String[]) Phone.get(GameEngine.class, null, "titles"));
		assertArrayEquals(new String[] { "http://wap.example.com/game1", "http://wap.example.com/game2" }, GameEngine.links);
		assertEquals(2, requests("/wap/ranking/brainstorm/game"));
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitFor("the emulator to report the link", () -> reported.toString().contains("URL: http://wap.example.com/game2"), 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu", () -> MenuCanvas.activated, 3000);
	}

	@Test
	public void c_recommendTextsTheDownloadAddressToEachFriend() throws Exception {
		// an empty number fails (发送失败) and sends nothing; each number is texted
		for (String number : new String[] { "", "13800138000", "13900139000" }) {
			Object menu = Phone.get(GameMidlet.class, GameMidlet.instance, "menuCanvas");
			Phone.choose(14);
			TextBox box = (TextBox) Phone.get(MenuCanvas.class, menu, "phoneBox");
			Phone.waitFor("the number box", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == box, 3000);
			box.setString(number);
			int sent = org.microemu.cldc.sms.Connection.sent.size();
			MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) Phone.get(MenuCanvas.class, menu, "ok"), box);
			Phone.waitFor("the SMS thread to end", () -> GameEngine.state == 40 && (GameEngine.networkState == 0 || GameEngine.networkState == 3), 10000);
			if (number.isEmpty()) {
				assertEquals(3, GameEngine.networkState);
				assertEquals(sent, org.microemu.cldc.sms.Connection.sent.size());
			} else {
				assertEquals(0, GameEngine.networkState);
				String[] sms = org.microemu.cldc.sms.Connection.sent.get(sent);
				assertEquals("sms://" + number, sms[0]);
				assertTrue(sms[1], sms[1].endsWith("http://wap.example.com/brainstorm/brainstorm.jar"));
			}
			Phone.press(Phone.FIRE);
			Phone.waitFor("the menu", () -> MenuCanvas.activated, 3000);
		}
		assertEquals(2, org.microemu.cldc.sms.Connection.sent.size());
	}

	@Test
	public void d_userIdIsFetchedOnTheFirstStartOnly() throws Exception {
		long fetched = requests("/wap/ranking/brainstorm/getid.jsp");
		assertTrue(fetched > 0);
		Phone.restart();
		Thread.sleep(1000);
		assertEquals(fetched, requests("/wap/ranking/brainstorm/getid.jsp"));
	}
}
