import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class MainScreen extends FullCanvas implements Runnable
{
	private boolean running=true;
	private Player player;	
	private byte stage;
	private byte gameState;
	private byte level;	
	private final boolean soundEnabled;
	private final boolean bgEnabled;
	// adapts to both CJK and Latin-only handsets
	static private final int cjkCharWidth=
						font.charWidth ('国')==0?18:font.charWidth ( '国' );
	static private final int fontHeight=font.getHeight();
	private Random random;
	private int mapWidth;
	private int mapHeight;
	private short screenWidth;
	private short screenHeight;
	public final int cols;
	public final int gridRows;
	private byte currentCard;//0
	private boolean forward;//1
	private byte col;//2
	private byte cellY;//3
	private byte difficulty;//4
	private final byte edgeMargin;
	private byte animOffsetX;
	private byte animOffsetY;	
	private byte animState;
	private byte badgeCount;
	private boolean flip;
	private byte currentIndex;
	private byte currentPlayer;//playerID
	private byte[]buttonStates;
	private byte[][]cellState;//player parameters
	private byte activeCount;
	private boolean[]playerActive;//alive	
	private short healthPoints;
	private final short[]initScoreA;
	private final short[]initScoreB;
	private final short[]buildCosts;
	private final short[]heights;	
	private long[]balances;
	private long[]assets;
	private long[]buyCost;
	private long[]elapsed;
	private long[]cardValues;
	private int[]buildCount;
	private int[]couponCounts;
	private final byte distribution;
	
	private byte delayTicks;
	private byte menuPhase;
	private final byte aiLevel2;
	private Image backgroundImage2;
	private boolean loaded;
	private int frameCounter;
	public boolean busy;
	public final byte baseX;
	public byte[][]boardCells;
	private String[]labels2;
	private byte menuIndex;
	private byte highlight;
	private String[]helpLines;
	private String[]levelNames;
	private int dialogIndex;
	public byte cursorPos;
	public int coins;
	public boolean hasSave;
	public boolean cardActive;
	public String[]labels;
	public int lastRoll;
	public byte bitmask;
	public boolean waiting;
	public byte anchorCol;
	public byte anchorRow;
	public int pendingAction;
	public Calendar clock;
	public short year;
	public short month;
	public short day;
	public String aboutText;
	public String helpText;
	public String[]actorNames;
	private final byte[]chanceTypes;
	public String[][]aRows;

	// key codes handled below: -1 up, -2 down, -3 left, -4 right, -6/53 select, -7 back, 9999 none
	private void paintTitleMenu(Graphics g)
	{
		switch(menuPhase)
		{
			case -3:
				menuPhase++;
				break;
			case -2:
				menuPhase++;
				break;
			case -1:
				menuIndex=0;
				menuPhase++;
				break;
			case 0:
				if(frameCounter%2==0)
					drawBox(0, 0, screenWidth, screenHeight, 1);
				g.drawImage(backgroundImage2, 0, 0, Graphics.TOP|Graphics.LEFT);

				// red outline around the menu label
				g.setColor( 0XFF,0,0 )	;
				g.drawString( labels2[menuIndex],( ( screenWidth ) >>1 ) +1, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( labels2[menuIndex],( ( screenWidth ) >>1 )-1, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( labels2[menuIndex],screenWidth>>1, screenHeight -10+1, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( labels2[menuIndex],screenWidth>>1, screenHeight -10-1, Graphics.HCENTER|Graphics.BOTTOM);

				g.drawString( labels2[menuIndex],( ( screenWidth ) >>1 ) +2, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( labels2[menuIndex],( ( screenWidth ) >>1 )-2, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( labels2[menuIndex],screenWidth>>1, screenHeight -10+2, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( labels2[menuIndex],screenWidth>>1, screenHeight -10-2, Graphics.HCENTER|Graphics.BOTTOM);

				// The white pass comes last, so the label sits on top of the eight red offset
				// copies.
				g.setColor( 0XFFFFFF )	;
				g.drawString( labels2[menuIndex],screenWidth>>1, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				
				// The arrows sit on either side of the centre, two CJK widths plus padding apart.
				// For example, with cjkCharWidth 12 the left arrow starts at w/2-37 and the right
				// one at w/2+29.
				drawArrows(g, ( screenWidth >>1 )-( ( cjkCharWidth<<1 ) +8 ) -5, screenHeight -10 -12, ( screenWidth >>1 )+( ( cjkCharWidth<<1 ) +5 ), screenHeight -10 -12, true);

				switch(pendingAction)
				{
					case -6:
					case 53:
						// The menu index maps to a phase by its position: index 0 gives 1 (setup),
						// 1 gives 2 (resume), 2 gives 3 (help), 3 gives 4 (about), 4 gives 5
						// (exit). The order of labels2 must match.
						menuPhase=(byte) (menuIndex+1);
						break;
					case -4:
						if(++menuIndex>=labels2.length)
							menuIndex=0;
						break;
					case -3:
						if(--menuIndex<0)
							menuIndex=(byte) (labels2.length-1);
						break;
					default:
						break;
				}
				// Clearing the key after handling it makes each press act on one frame only.
				pendingAction = 9999;
				break;
			case 3://说明
				if(drawScrollView(g, helpText, "说明"))
					menuPhase=0;
				break;			
			case 4://关于
				if(drawScrollView(g, aboutText, "关于"))
					menuPhase=0;
				break;
			case 5://退出
				loaded=false;
				break;
			case 6:
				menuPhase=0;
				delayTicks=8;
				break;
			case 1:
				level=2;
				buttonStates[0]=0;
				stage=1;
				highlight=0;				
				menuPhase=10;
				break;
			case 10:
			{
				int sizeX=0;
				int sizeY=0;
				int size=10;
				g.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(g, 0, 0, screenWidth, screenHeight, 0XFFDF4C, false);

				g.setColor(0XFFFFFF);
				g.setColor(0X8EFFA9);
				// highlight of the selected tab
				g.fillRect(sizeX+ highlight*(size+2*cjkCharWidth)+3,sizeY+3,size*2+2*cjkCharWidth-6,size+fontHeight+3-3);
				
				g.setColor( 0 )	;
				for(int i=0;i<helpLines.length;i++)
					g.drawString(helpLines[i], sizeX+size+ (size+2*cjkCharWidth)*i , sizeY+size, Graphics.TOP|Graphics.LEFT);
				switch(highlight)
				{
					case 0:// number of players
						// Only the value 2 is listed, and both keys keep level at 2.
						for(byte j=2;j<=2;j++)
						{
			        		if(j==level)
			        		{
			        			g.setColor(0XFF0000);
			        			g.drawRect(21,sizeY+size*2+fontHeight+(j-2)*25-3,20,20);
			        		}
							drawHighlight(g, 1, ""+j,24,sizeY+size*2+fontHeight+(j-2)*25,0);
						}
						switch(pendingAction)
						{
							case -2:
								if(level<2)
									level++;
								break;
							case -1:
								if(level>2)
									level--;	
								break;
							default:
								break;
						}
						break;
					case 1:// character
					{
						int x=21;
						int y=35;
						int dY=7;
						g.setColor(0XFF0000);
						for(byte j=0;j<2;j++)
						{
        					g.setColor(0);
        					if(j==buttonStates[0])
        						g.setColor(0XFF0000);
							g.drawString(actorNames[j], 19, 34+j*15, Graphics.TOP|Graphics.LEFT);
						}
						switch(pendingAction)
						{
							case -2:
								if(buttonStates[0]<1)
									buttonStates[0]++;
								break;
							case -1:
								if(buttonStates[0]>0)
									buttonStates[0]--;	
								break;
							default:
								break;
						}
						break;
					}
					case 2:// map
						// Maps are numbered 1..gameState and stage stays in that range. levelNames
						// needs at least gameState entries.
						for(byte j2=1;j2<=gameState;j2++)
						{
        					g.setColor(0);
        					if(j2==stage)
        					{
	        					g.setColor(0XFF0000);
        						g.drawRect(21,sizeY+size*2+fontHeight+(j2-1)*25-3,20,20);
        					}
							drawHighlight(g, 1, ""+j2,24,sizeY+size*2+fontHeight+(j2-1)*25,0);
        					g.drawString( levelNames[j2-1], 44, sizeY+size*2+fontHeight+(j2-1)*25, Graphics.TOP|Graphics.LEFT);
						}
						switch(pendingAction)
						{
							case -2:
								if(stage<gameState)
									stage++;
								break;
							case -1:
								if(stage>1)
									stage--;	
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				drawSoftKeys(g, "进入游戏", "返回", 0);
				switch(pendingAction)
				{
					case -7:
						menuPhase=0;
						break;
					case -6:
					case 53:
						menuPhase=11;
						highlight=0;
						break;
					case -4:
						if(highlight<2)
							++highlight;
						break;
					case -3:
						if(highlight>0)
							--highlight;
						break;
					default:
						break;
				}
				pendingAction = 9999;
				break;
			}
			case 2:// resume a saved game
				if(canResume())
				{
					setState((byte)2, 0);
					break;
				}
				menuPhase=0;
				break;
			case 11:
			{
				// fill the remaining player slots with distinct random ids
				byte k=0;
				byte l=1;
				while(true)
				{
					byte r=(byte) (Math.abs(random.nextInt()) % 2);
					byte idxB;
					for(idxB=0; idxB < l && buttonStates[idxB]!=r; idxB++){}
					if(idxB==l)
						buttonStates[l++]=r;
					if(l==level)
					{
						logLine("totalPlayer = " + level);
						for(byte i=0;i<level;i++)
							logLine("playerID = " + buttonStates[i]);
						setState((byte)2, 0);
						return;
					}
					k++;
				}
			}
		}
	}
	public void drawBox(int x,int y,int width,int height,int flags)
	{
		// no-op
	}
	public void drawArrows(Graphics g,int x1,int y1,int x2,int y2,boolean hasPadding)
	{
		// blink: hidden for half of every 6 frames
		if(hasPadding)
			if(frameCounter%6<3)	
				return;
		drawTriangle(g, x1+0, y1+6, x1+7, y1+0, x1+7, y1+12, 0XFF00);
		drawTriangle(g, x2+0, y2+0, x2+0, y2+12, x2+7, y2+6, 0XFF00);
	}
	private void drawLoading(Graphics g)
	{
		switch(menuPhase)
		{
			case 0:loadStep(0, false, 999);
				loadStep(2, false, 999);
				// dialogIndex is set to -1 so that the increment below starts the next step's
				// count at 0.
				dialogIndex=-1;
				menuPhase++;
				break;
			case 1:
				if(loadStep(1, true, dialogIndex))
				{
					dialogIndex=-1;
					menuPhase++;
				}
				break;
			case 2:
				if(loadStep(2, true, dialogIndex))
				{
					if(hasSave)
					{
						loadProgress();
						resetGame();
						hasSave=false;
					}
					else
						initPlayers();
					dialogIndex=-1;
					setState((byte) 3, -3);
				}
				break;
			default:
				break;
		}
		dialogIndex++;
		g.setColor(0xFFFFFF);
		g.drawString("正在读取", screenWidth>>1, screenHeight>>1, Graphics.HCENTER|Graphics.BOTTOM);
		if(frameCounter%2==0)
			drawBox(0, 0, screenWidth, screenHeight, 1);
		// progress bar
		for(int i=0;i<dialogIndex*2;i=i+2)
	   		g.drawLine((screenWidth-100)/2+i,(screenHeight>>1)+10,(screenWidth-100)/2+i,(screenHeight>>1)+16);
	}
	protected void showNotify()
	{
	}
	protected void hideNotify()
	{
		// The pending key is released when the canvas is hidden, so a held key does not stay
		// active after the canvas returns.
		keyReleased(pendingAction);
	}
	private void resetGame()
	{
		resetMessages();
		flip=true;
		bitmask=1;
		pendingAction=9999;
		busy=false;
		cardActive=false;
		waiting=false;
		currentIndex=0;
		currentPlayer=buttonStates[currentIndex];
		animOffsetX=0;
		animOffsetY=0;
		animState=0;
		badgeCount=0;
				for(int i=0;i<initScoreA.length;i++)
				{
	 				// The products are done in long. A short base times the scale can go past the
	 				// short range, for example 30000*3=90000.
	 				elapsed[i]=((long) initScoreA[i]) * healthPoints;
					cardValues[i]=((long) initScoreB[i]) * healthPoints;
				}
				for(int i=0;i<buildCosts.length;i++)
				{
	 				assets[i]=((long) buildCosts[i]) * healthPoints;
					buyCost[i]=((long) heights[i]) * healthPoints;
				}
	}
	private void initPlayers()
	{
				int id;
				// The scale starts at 1, so the resetGame call at the end sets prices to their
				// base values.
				healthPoints=1;
				activeCount=level;
				clock=Calendar.getInstance();
				year=(short) clock.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to get 1..12.
				month=(short) (clock.get(Calendar.MONTH)+1);
				day=(short) clock.get(Calendar.DAY_OF_MONTH);		
				for(byte i=0;i<2;i++)
					clearCardRow(i);
				for(byte i=0;i<level;i++)
				{
					id=buttonStates[i];
					// the first player starts at a fixed cell, the others at random ones
					if(i == 0)
					{
						// Direction value 0 is the one swapPlayerState reads as forward.
						cellState[id][0]=15;
						cellState[id][1]=0;
					}	
					else
					{
						cellState[id][0]=(byte) (Math.abs(random.nextInt())%boardCells.length);
						cellState[id][1]=(byte) (Math.abs(random.nextInt())%2);	
					}
					// Columns 1 and 2 of the board row become the player's col and cellY. Column 7
					// or 8 is picked by direction.
					cellState[id][2]=((byte) (boardCells[cellState[id][0]][1]));
					cellState[id][3]=((byte) (boardCells[cellState[id][0]][2]));
					if(cellState[id][1]==0)
						cellState[id][4]=((byte) (boardCells[cellState[id][0]][7]));	
					else
						cellState[id][4]=((byte) (boardCells[cellState[id][0]][8]));					
					// The view anchor is set 5 columns and 4 rows before the player, and never
					// below -2/-1. For example, col 3 gives 3-5=-2.
					cellState[id][5]=((byte) (cellState[id][2] - 3 - 2));
					cellState[id][6]=((byte) (cellState[id][3] - 3 - 1));
					if(cellState[id][5]<-2) 
						cellState[id][5]=-2;
					if(cellState[id][6]<-1) 
						cellState[id][6]=-1;
					 // keep the view inside the map
					 while(cellState[id][5]+2+cols>mapWidth)cellState[id][5]--;
					 while(cellState[id][6]+1+gridRows>mapHeight)cellState[id][6]--;
					 cellState[id][7]=0;
					 cellState[id][8]=0;
					 // mark the start cell as occupied by this player
    				switch(id)
    				{
    					// Each player id sets its own bit, 1<<id, in the cell's occupancy byte.
    					case 0:boardCells[cellState[id][0]][9]|=1;break;
				        case 1:boardCells[cellState[id][0]][9]|=2;break;
			        	case 2:boardCells[cellState[id][0]][9]|=4;break;
			        	case 3:boardCells[cellState[id][0]][9]|=8;break;
			        	default:break;
					}
					playerActive[id]=true;//alive
					// A starting balance of 20000 matches the divisor in updateScale, so the scale
					// begins at 1.
					balances[id]=20000;
					buildCount[id]=0;
					couponCounts[id]=0;
					for(int j=0;j<chanceTypes.length;j++)
					{
				    	addCard(id, chanceTypes[j]) ;
				    }
				}
				resetGame();
	}
	private void swapPlayerState(boolean flag,int k)
	{
		try
		{
			if(flag)
			{
				// true copies slot k into the working fields. false writes the working fields back
				// into slot k.
				currentCard=cellState[k][0];
				forward=(cellState[k][1]==0);
				col=cellState[k][2];
				cellY=cellState[k][3];
				difficulty=cellState [k][4];
				anchorCol=cellState [k][5];
				anchorRow=cellState [k][6];
			}
			else
			{
				cellState[k][0]=currentCard;
				// Direction is stored as 0 for forward and 1 otherwise.
				cellState[k][1]=1;
				if(forward) cellState[k][1]=0;
				cellState[k][2]=col;
				cellState[k][3]=cellY;
				cellState[k][4]=difficulty;
				cellState [k][5]=anchorCol;
				cellState [k][6]=anchorRow;
			}
		}catch(NullPointerException e)
		{
			 logLine("playerPara[][] is null");
		}
	}
	private void paintGame(Graphics g)
	{
		if(lastRoll<0)
		{
			// cursorPos keeps the slot that was loaded, so the store at the end of the frame
			// writes back to that slot even after nextTurn has changed currentPlayer.
			cursorPos=currentPlayer;
			swapPlayerState(true, cursorPos);
		}
						switch(menuPhase)
						{
							case -3:
								menuPhase++;
								break;
							case -2:
								menuPhase++;
								break;
							case -1:
								menuPhase++;
								break;
							case 0:
								drawScene(g);
								switch(cellState[currentPlayer][7])
								{
									case 0:
										paintMainMenu(g);
										break;
									case 1:
										enqueueMessage(aRows[1][currentPlayer], currentPlayer, true);
										resetTurn();
										break;
									case 2:
										enqueueMessage(aRows[2][currentPlayer], currentPlayer, true);			
										resetTurn();
										break;	
									case 3:
										enqueueMessage(aRows[3][currentPlayer], currentPlayer, true);
										resetTurn();
										break;
									default:
										break;
								}	
								break;
							case 1:paintSettings(g);break;
							case 2:
								paintPlayerInfo(g);break;
							case 3:drawScene(g);
								updateTurn(g);
								break;
							case 4:
								drawScene(g);
								if(flip)
									processState(g);
								else
									processTurn(g);
								break;
							case 5:
								if(paintShop(g))
									resetTurn();
								break;
							case 6:
								drawScene(g);
								logLine("error 4");
								resetTurn();
								break;
							case 10:
								drawScene(g);
								// wait about 10 frames or for a key press before the next turn
								if((coins++<=10&&pendingAction==9999)||busy||waiting)
									break;
					   			pendingAction=9999;
								coins=0;
								nextTurn();
								// The date moves once per round, when the turn comes back to the
								// player in the first slot.
								if(currentPlayer==buttonStates[0])
									if(advanceDate()>=0)
										updateScale();
								break;
							default:
								break;
						}
						if(lastRoll<0)
							swapPlayerState(false, cursorPos);					
		checkTurnEnd();
	}
	public void checkTurnEnd()
	{
		// The game ends, state 4 with 0, when the first slot's player is out. Otherwise it ends
		// with 10 once at most one player remains.
		if(!playerActive[buttonStates[0]]) setState((byte)4,0);			else
		if(activeCount<=1)   setState((byte) 4, 10);
	}
		// scales prices with the richest active player's balance
		public void updateScale()
		{
			long mx=0;
			int id=0;
			for(int i=0;i<level;i++)
			{
     			id=buttonStates[i];
				if(playerActive[id]&&balances[id]>mx)
					mx=balances[id];
			}
			// At 20000 or below nothing is recalculated, and the prices keep their last scale.
			if(mx<=20000)
				return;
			// The scale is the richest balance divided by 20000, truncated. For example, 65000
			// gives 3, so every price is three times its base.
			healthPoints=(short) (mx/20000);
			if(healthPoints<=1)
				return;
			for(int i=0;i<initScoreA.length;i++)
			{
 				elapsed[i]=((long) healthPoints) * initScoreA[i];
				cardValues[i]=((long) healthPoints) * initScoreB[i];
			}
			for(int i=0;i<buildCosts.length;i++)
			{
 				assets[i]=((long)buildCosts[i]) * healthPoints;
				buyCost[i]=((long)heights[i]) * healthPoints;
			}
		}

}
