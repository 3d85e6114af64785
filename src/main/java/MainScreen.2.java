import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class MainScreen extends FullCanvas implements Runnable
{

	private Player player;

	private final int boardOffset = 8;
	private final boolean fullScreen = false;
	private byte hudStyle = 0;
	private byte stage = 1;

	private byte gameState = 2;

	private final byte kind = 2;

	private byte level = 2;

	private final boolean soundEnabled = true;

	private final boolean bgEnabled = false;

	private Random random = new Random();	//随机数产生器
	/**
	 * These must stay declared above cols and gridRows. Field initializers run in textual order,
	 * and a forward reference to them would not compile.
	 */
	private short screenWidth = 128, screenHeight = 128;//屏幕分辨率
	/**
	 * The width is rounded up to whole 16-pixel tiles. A 128-pixel width gives 8 columns, and 130
	 * would give 9.
	 */
	public final int cols = screenWidth % 16 == 0 ? screenWidth / 16 : screenWidth / 16 + 1;//列
	/**
	 * Two rows are reserved, so 128 / 16 = 8 gives 6 board rows. This is fixed when the field is
	 * initialized, before the constructor adds hudStyle to screenHeight, so later height changes
	 * never alter it.
	 */
	public final int gridRows = screenHeight % 16 == 0 ? screenHeight / 16 - 2 : screenHeight / 16 + 1 - 2;//行数

	private byte col = 0, cellY = 0;

	private final byte maxPlayers = 3;
	private final byte edgeMargin = 3;
	private byte animOffsetX = 0, animOffsetY = 0, animState = 0, badgeCount = 0;

	private final byte jumpHeight = 4;
	private final byte maxSteps = 8;
	private final byte lineCount = 4;
	private boolean flip = true;
	private byte currentIndex = 0;
	private byte currentPlayer = 0;

	private byte[] buttonStates = new byte[2];

	private byte[][] cellState = new byte[2][20];

	// 颜色值
	private final int[] bonusTimers = {0xF6FF8D, 0xFF0000, 0x00FF00, 0x0000FF};

	private boolean[] playerActive = new boolean[2];

	private short healthPoints = 1;

	private final int animDelay = 20000;

	private final short[] initScoreA = new short[] {
			(short)200,(short)400,(short)600,(short)1000,(short)1200};
	private final short[] initScoreB = new short[] {200, 400, 600, 1000, 1200};
	private final short[] buildCosts = new short[] {
			(short)600,(short)800,(short)1000,(short)1200,(short)1500};
	private final short[] heights = new short[] {600, 800, 1000, 1200, 1500};

	private long[] balances = new long[2];
	/**
	 * These are sized from the lengths of the price tables (5 each), so they stay parallel to them
	 * if an entry is added.
	 */
	private long[] assets = new long[buildCosts.length];
	private long[] buyCost = new long[heights.length];

	private long[] elapsed = new long[initScoreA.length];
	private long[] cardValues = new long[initScoreB.length];

	private int[] buildCount = new int[2];
	private final int maxCount = 0;

	private int[] couponCounts = new int[2];
	private final byte jailCell = 9;
	private byte[][] cardCounts = new byte[2][30];

	private byte[] cardTypes = new byte[100];
	private int dice2 = 0;
	private byte defaultDuration = 0;
	private final byte cardLimit = 3;
	private byte delayTicks = 0;
	private byte menuPhase = 0;
	private byte attackPower = 0;
	private final byte alignX = 0, aiLevel2 = 1, gravity = 2, hitRadius = 3, kindD = 4;

	private Image[] logoImages = new Image[2];
	private Image[] images = new Image[2];
	private Image[][] tileImages = new Image[40][4];
	private Image[][] houseImages = new Image[20][4];
	private Image[] buttonImages = new Image[2];
	private Image[] effectFrames = new Image[2];
	private Image[] buttonImages2 = new Image[4];

	private boolean loaded = true;
	private int frameCounter = 0;
	public long lastKeyTime = 0;

	public int payloadSize = 0;
	public int gold = 0;
	/**
	 * This holds Runtime.totalMemory() in bytes, taken once when the object is built.
	 */
	public long elapsedTime = Runtime.getRuntime().totalMemory();
	public boolean busy = false;
	public long lastGc = 0;

	public final byte baseX = 0;
	public final byte baseSize = 19;
	public final byte dimension = 0;
	public final byte twoIndex = 2;
	public final byte amplitude = 20;
	public final byte flagMode = 39;

	// 主菜单列表
	private String[] labels2 = {"新游戏", "读取进度", "游戏帮助", "关于游戏", "退出游戏"};
	private byte menuIndex = 0, highlight = 0;

	private String[] helpLines = {"人数", "主角", "地图"};

	private String[] levelNames = {"赤壁", "华容", "赤壁", "华容"};//关卡名

	private int dialogIndex = -1;

	public int coins = 0;

	public byte actionMode = -1;

	public int hitCell = -1;
	public int activeCell = -1;
	public final boolean[] enabledItems = {true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,
			true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};
	public int timer = -1;

	public int remaining = 0;
	public int lineOffset = 0;

	public String[] fileNames = {"骰子", "卡片"};
	public byte lastKey2 = 0;
	public String lastMessage = "1";

	public boolean[] checked = new boolean[2];

	// 游戏菜单
	public String[] buttonLabels = {
			"返回游戏", "游戏帮助", "保存", "回主菜单"};
	public byte buttonIndex = 0;
	public boolean hasSave = false;
	public boolean cardActive = false;
	public byte loadState = 0;
	public byte nodeIndex = -1;
	public byte cardType = -1;
	public byte eventType = 0;

	// 随机事件
	public String[] labels = {"请所有人吃大餐，花费3000元", "台风侵袭，销毁房屋一处", "城市规划，拆除违章建房一处",
			"民房瓦斯爆炸", "发票中奖5000元", "娱乐中心深夜噪音扰民，罚款2000元",
			"被评为十佳青年，奖励3000元", "水土流失，冲毁房屋一处", "意外获得遗产10000元", "酒后驾车，罚款5000元"};
	/**
	 * There is one index (0 to 9) for each of the ten random-event texts in labels, so both arrays
	 * must keep the same length.
	 */
	public int[] costs = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	public int currentEvent = -1;
	public int eventStep = -1;
	public int buildingIndex2 = -1;
	public byte abilityType = 1;
	public int apCount = 0;
	public int armor = 0;
	public byte shopSelection = 0;
	public String[] bannerTexts = {"买", "卖"};
	public String[] keyNames = new String[100];
	public String[] blankLabels = {"     ", "     "};
	public String[] buildingNames = {"旅馆", "娱乐城"};
	public String[] gameNames = {"是", "否"};
	public int combo = -1;
	public int jumpCount = 0;
	public byte choice = -1;
	public byte accelMode = 0;
	public int cellIndex = -1;
	public int sourceCell = -1;
	public byte dice = 0;
	public String[] cardInfoLines = new String[100];
	public String[] actionNames = {
			"1点", "2点", "3点", "4点", "5点", "6点"};
	public int lastRoll = -1;
	public byte modeCode = -1;
	public byte activeSlot = -1;
	public int cashFlow = 0;
	public int landingCount = 0;
	public byte cardSelected = -1;
	public boolean[] enabledOwners = new boolean[3];
	public byte bitmask = 1;
	public boolean waiting = false;
	public final byte afterFrames = 20;
	public byte[] audioData = new byte[20];
	public byte[] cellGroups = new byte[20];
	public int[] cellPrices = new int[20];
	public int[] cellRents = new int[20];
	public int[] cellLevels = new int[20];
	public int[] cellHouses = new int[20];
	public int[] cellValues = new int[20];
	public boolean[] cellMortgaged = new boolean[20];
	private final boolean isColorScreen = true;
	public byte[] cardIds = new byte[100];
	public int cardIndex = 0;
	public byte acceleration = 0;
	public byte rollMode = 0;
	public byte alpha = -1;
	public byte cardExtra = 0;
	public boolean cardActive2 = false;
	public int[] cardValues2 = new int[10];
	public final byte[] cardWeights = {3, 10, 10, 10};
	public byte anchorCol = 0;
	public byte anchorRow = 0;
	public short bankStock = 0;
	public short bankLimit = 0;
	private final int extraSpace = 0;
	public boolean boundedMode = false;
	public byte[][] cellCoords = {{24, 38}, {24, 38}};
	public int pendingAction = 9999;
	public final int gridSize2 = 20;
	public String[] cardNames2 = new String[20];
	public int[] cardCosts = new int[20];
	public boolean[] cardOwned = new boolean[20];
	public int pageScroll = 0;
	public int maxLevel = 0;
	public boolean autoAdvance = false;
	public int autoTimer = 0;
	public String currentMessage = "";
	private final byte[] diceFaces = new byte[] {1, 6, 6};
	private final int gridSize = 8;
	private final int rowHeight = 20;
	private final byte unitFlag = 1;
	public int bankTurns = 0;
	public int lastFrame = 0;
	private final int frameDelay = 30;
	private final int fps = 30;
	private final int frameCap = 20;
	private final int arenaSize = 1000;
	public int[] boardSizes = {12, 10};
	public int extraIndex = 0;
	/**
	 * February is fixed at 28 days.
	 */
	public byte[] daysInMonth = new byte[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private final boolean enableShadows = false;
	private boolean[] hiddenRows = new boolean[2];
	private int[] jumpTimes = new int[2];
	private final int menuColor = 0x6f;
	private int lastKey = -1;
	private int animOffset = 0;
	/**
	 * Row 0 of each set is empty, so the six offset pairs sit at indexes 1 to 6. Reading row 0 as
	 * a pair throws ArrayIndexOutOfBoundsException.
	 */
	public byte[][][] animFrames = {
			{		{	}, 		// 0
				{		-3, -24},
				{		-14, -39},
				{		-15, -30},
				{		-13, -48},
				{		-42, -61},
				{		-38, -68
					} 
			}, 
			{		{	}, 		// 1
				{		-4, -37},
				{		-7, -43},
				{		-11, -47},
				{		-11, -57},
				{		-38, -66},
				{		-39, -59
					} 
			} 
	};
	/**
	 * Rows 1 and 2 are empty, and only rows 0 and 3 hold a pair.
	 */
	public byte[][] encodedNames = {
			{			-2, -29 },
			{			},
			{			},
			{			2, -23
					}
	};
	public String aboutText = "虚构工作室 \n游戏部门 \n客服电话: \n12345678900 \n客服E-Mail: \nsupport@studio.example\n";
	public String helpText = "游戏说明：\n游戏中各个玩家通过使用金钱购买土地和使用点卷购买各种卡片赚取对方金钱以达到使对手倒闭的目的\n"
			+ "按键说明:\n左软键:\n系统菜单\n右软键：\n游戏菜单\n中间键或5键：\n确定\n卡片说明：\n骰子卡：\n控制玩家前进步数\n停留卡：\n停留一回合\n查税卡：\n强行收取对方金钱\n"
			+ "免费卡：\n免于付钱\n抢夺卡：\n抢夺对方的卡片\n土神卡：\n强行占有当格土地\n";
	public String[] actorNames = {"周瑜", "貂禅", "莫妮葵", "格格"};
	private final byte[] chanceTypes = {1, 4, 5, 7, 8, 9, 10 };
	public String[] cardNames = {"路障卡", "骰子卡", "飞弹卡", "地雷卡", "停留卡",
			"转向卡", "清障卡", "查税卡", "免费卡", "抢夺卡", "土神卡"};
	/**
	 * There is one price for each of the eleven cardNames, in the same order.
	 */
	public int[] cardPrices = {30, 30, 100, 20, 40,	50, 30, 70, 50, 80, 80};
	/**
	 * There are eleven groups, one for each of the eleven cardNames in order. Each group has two
	 * rows of four lines, and each row matches the four entries of actorNames.
	 */
	public String[][][] messageTable = {	
			{
				{		"此路不通", "此路不通", "此路不通", "此路不通"
				}, 
				{		"谁敢档我去路", "怎么回事?", "谁敢档我去路", "谁敢档我去路"
				}
			}, 
			{
				{		"......想多少是多少,开!", "......想多少是多少,开!", "......想多少是多少,开!", "......想多少是多少,开!"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"科技发展令人叹为观止", "发现不明飞行物，请躲避，请躲避", "科技发展令人叹为观止", "科技发展令人叹为观止"
				}, 
				{		"怎么回事?", "怎么回事?", "怎么回事?", "怎么回事?"
				}
			}, 
			{
				{		"大家小心了...", "大家小心了...", "谁踩到谁倒霉", "谁踩到谁倒霉"
				}, 
				{		"谁家小孩乱丢东西", "谁家小孩乱丢东西", "谁家小孩乱丢东西", "谁家小孩乱丢东西"
				}
			}, 
			{
				{		"一动不如一静", "一动不如静", "一动不如一动", "一动不如一动"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"回头更有发展", "回头更有发展", "回头更有发展", "回头更有发展"
				}, 
				{		"怎么回事?", "怎么回事?", "怎么回事?", "怎么回事?"
				}
			}, 
			{
				{		"娃娃，替我开路吧!", "娃娃，替我开路吧!", "娃娃，替我开路吧!", "娃娃，替我开路吧!"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!"
				}, 
				{		"还有王法吗?", "还有王法吗?", "还有王法吗?", "还有王法吗?"
				}
			}, 
			{
				{		"有钱也不给你", "有钱也不给你", "有钱也不给你", "有钱也不给你"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!"
				}, 
				{		"还有王法吗?", "还有王法吗?", "还有王法吗?", "还有王法吗?"
				}
			}, 
			{
				{		"这块地还不错!", "这块地还不错!", "这块地还不错!", "这块地还不错!"
				}, 
				{		"空", "空", "空", "空"
				}
			}
	};
	/**
	 * There is one entry for each of the four actorNames. Inner rows differ in length (two lines
	 * or one), so any index into them must stay within that row.
	 */
	public String[][][] quoteTables = {
			{				
				{					"好风凭借力，送我上青云", "数风流人物，还看今朝"
				}, 
				{					"怪只怪我，机关算尽太聪明"
				}
			}, 
			{				
				{					"魅力无人挡"
				}, 
				{					"独自凄凉无人问"
				}
			}, 
			{				
				{					"人生得意需尽欢"
				}, 
				{					"谁家有酒!!!"
				}
			}, 
			{				
				{					"恩，正合吾心意！"
				}, 
				{					"红消香断有谁怜"
				}
			}
	};
	/**
	 * Row 0 is empty. Rows 1 to 3 each hold four texts, in the same count as actorNames.
	 */
	public String[][] statusRows = {
			{ }, 
			{				"路路通住院中", "福克住院中", "莫妮葵住院中", "格格住院中"
			}, 
			{				"路路通坐牢中", "福克坐牢中", "莫妮葵坐牢中", "格格坐牢中"
			}, 
			{				"路路通住旅馆中", "福克住旅馆中", "莫妮葵住旅馆中", "格格住旅馆中"
			}
		};

	
	/*初始化对象*/
	public MainScreen()
	{
		// With hudStyle at 0 this leaves the height at 128. cols and gridRows were already
		// computed from the unadjusted size, so any offset added here reaches only code that reads
		// screenHeight afterwards.
		this.screenHeight += hudStyle;

		initLayout();
		setState((byte)0, 0);
		// The thread is started last, so run() never sees the canvas before initLayout and
		// setState((byte)0, 0) have finished.
		new Thread(this).start();
	}
}
