/*
 * Shows wrapped text in a box that slides up from the bottom, with a soft-key footer. The
 * constructor wraps the text once into lineEnds. draw then picks a mode: with any command it draws
 * the page and footer on every call; without one it draws them for two seconds after construction
 * and then shows the shared pendingScreen. Commands are sorted into topItems or bottomItems by
 * group and are fired through listener by soft keys or by taps on the bottom bar.
 */
package unnamed;

public class TextPageView extends Screen implements CommandListener{
	/**
	 * Static, so it is shared by every TextPageView; setPendingScreen on any instance changes it
	 * for all.
	 */
	public static Screen pendingScreen;
	public static int defaultPage = 0;
	public static int ready = 1;
	/**
	 * Starting size from the display; draw overwrites width and height from HudRenderer on every
	 * call.
	 */
	int width = AppContext.display.getWidth();
	int height = AppContext.display.getHeight();
	long startTime = 0;
	String title = "";
	String text = "";
	BitmapImage icon = null;
	int fillColor = AppConfig.ColorWhiteP;
	int strokeColor = AppConfig.ColorSilver;
	int textColor = AppConfig.ColorDarkGrayI;
	int barColor = AppConfig.ColorDarkGrayJ;
	int highlightColor = AppConfig.ColorWhiteQ;
	int scrollOffset = 0;
	int barHeight = 20;
	/**
	 * End offsets into text of the wrapped lines; entries of 0 are not counted as lines.
	 */
	private short[] lineEnds = { 0 };
	/**
	 * When above 0, getLineCount returns it instead of counting lineEnds.
	 */
	private int fixedLineCount = 0;
	StyleKind alertType;
	BitmapImage alertIcon;
	
	public TextPageView(String title, String text, BitmapImage icon, StyleKind alertType) {
		this.title = title;
		this.text = text;
		this.icon = icon;
		this.alertType = alertType;
		startTime = System.currentTimeMillis();
	    lineEnds = HudRenderer.wrapTextWithFont(text, width, AppContext.font);
		try{
			// A failed load is ignored and leaves alertIcon null for drawImageText.
			alertIcon = BitmapImage.load("/mosbase/res/alertpack.png");
		}catch( Exception e){

		}
	}
	
	/**
	 * Counts the positive entries of lineEnds; {12, 30, 0} gives 2, and a null array gives 0.
	 */
	public int getLineCount() {
		int lineCount = 0;
		if( fixedLineCount > 0 )
			lineCount = fixedLineCount;
		else
		if( this.lineEnds == null )
			lineCount = 0;
		else
			for( int i = 0; i < lineEnds.length; i++ )
				if( lineEnds[i] > 0 )
					lineCount++;
		return lineCount;
	}

	@Override
	public void draw(Graphics g) {
		width = HudRenderer.screenWidth;
		height = HudRenderer.screenHeight;
		barHeight = HudRenderer.bottomBarHeight;
		
		// draw screen
		g.setFont(AppContext.font);

		try {
    		// check if either item is there
			if( topItems.size() >= 1 || bottomItems.size() >= 1 ){
					drawTextPage(g, text);
		            drawFooter(g);
			}else
			if( System.currentTimeMillis() - startTime < 2000 ) {					
	            drawTextPageAbove(g, text);
	            drawFooter(g);
			}else{
				if( pendingScreen != null ){
					scrollOffset = 0;
					// scrollOffset is reset so the slide-in starts over if this page is shown
					// again.
					AppContext.display.show( pendingScreen );
				}
			}		
		}catch( Exception e ){
			e.printStackTrace();
		}

	}
	
	public void drawTextPage(Graphics g, String text) {
		// generate data
		
	    int lineH = AppContext.font.getTextHeight() + 2;
	    int lineCount = getLineCount();
	    // Each call raises the box by a quarter of its height until it is fully shown; 3 lines of
	    // 16 px give 48 px, so the offset goes 12, 24, 36, 48 and then stays at 48.
	    scrollOffset += (lineCount * lineH)/4;
	    scrollOffset = ( scrollOffset <= (lineCount * lineH) ) ? scrollOffset : ( lineCount * lineH );
	    // At offset 0 the box's top edge sits at the top of the bottom-bar image, and it rises by
	    // scrollOffset from there.
	    int textY = height - scrollOffset - AppContext.bottomBarImage.getHeight();

	    {
			if( lineCount > 0 ) {
				// The condition is always false, so the first line starts at offset 0.
				int startIndex = ( 0 != 0 ) ? lineEnds[0 - 1] : 0;
			
				// draw the box
				g.setColor(fillColor);
				g.fillRect(0, textY - 2, width, (lineH * ( lineCount) + 2));
				g.setColor(strokeColor);
				g.drawRect(0, textY - 2, width, (lineH * ( lineCount ) + 2));
				g.setColor(textColor);
				
				// draw the text
				for( int i = 0; i < lineCount; i++ ) {
					int endIndex = lineEnds[i];
					int lineLength = endIndex - startIndex;
					// A trailing newline is not counted in lineLength, so a line holding only '\n'
					// is skipped; the substring that is drawn still runs to endIndex.
					if( text.charAt( endIndex - 1 ) == '\n' ) {
						lineLength--;
					}
					if( lineLength > 0 ) {
						String lineText = text.substring( startIndex, endIndex);
						HudRenderer.drawImageText( g, alertIcon, 5, lineText, 0, textY + lineH * i );
					}
					startIndex = endIndex;
	
				}
			}
	    }					
	}
	
	/**
	 * Same slide-in and layout as drawTextPage; draw uses it for the timed mode without commands.
	 */
	public void drawTextPageAbove(Graphics g, String text) {
		// generate data
		    int lineH = AppContext.font.getTextHeight() + 2;
		    int lineCount = getLineCount();
		    scrollOffset += (lineCount * lineH)/4;
		    scrollOffset = ( scrollOffset <= (lineCount * lineH) ) ? scrollOffset : ( lineCount * lineH );
		    // The offset is measured from the bottom bar image, as in drawTextPage.
		    int textY = height - scrollOffset - AppContext.bottomBarImage.getHeight();

		    {
				if( lineCount > 0 ) {
					int startIndex = ( 0 != 0 ) ? lineEnds[0 - 1] : 0;
				
					// draw the box
					g.setColor(fillColor);
					g.fillRect(0, textY - 2, width, (lineH * ( lineCount) + 2));
					g.setColor(strokeColor);
					g.drawRect(0, textY - 2, width, (lineH * ( lineCount ) + 2));
					g.setColor(textColor);
					
					// draw the text
					for( int i = 0; i < lineCount; i++ ) {
						int endIndex = lineEnds[i];
						int lineLength = endIndex - startIndex;
						if( text.charAt( endIndex - 1 ) == '\n' ) {
							lineLength--;
						}
						if( lineLength > 0 ) {
							String lineText = text.substring( startIndex, endIndex);
							HudRenderer.drawImageText( g, alertIcon, 5, lineText, 0, textY + lineH * i );
						}
						startIndex = endIndex;

					}
				}
		    }
	
    }
	
	public void drawFooter(Graphics g) {
		// draw bottom bar
		    g.setColor(barColor);
		    g.fillRect(0, height - HudRenderer.topBarHeight , width, HudRenderer.topBarHeight);
		    g.setColor(highlightColor);
		    // Tiles bottomBarImage left to right with width / imageWidth + 1 copies so the
		    // remainder is covered; width 240 with a 100 px image draws 3 copies.
		    for( int i = 0; i <= width/AppContext.bottomBarImage.getWidth(); i++ ) {
		    	g.drawImage(AppContext.bottomBarImage, AppContext.bottomBarImage.getWidth() * i, height - HudRenderer.topBarHeight, 20);
		    }

		    // With more than one command on a side the label reads More; topItems is labelled at
		    // the left and bottomItems at the right, right-aligned by the measured width of the
		    // translated text.
		    if( topItems.size() > 1) {
		    	g.drawString(AppContext.translate("More"), 0, height - HudRenderer.topBarHeight, 20);
		    } else if( !topItems.isEmpty() ) {
		    	MenuEntry cmd = (MenuEntry)topItems.get(0);
		    	g.drawString(AppContext.translate(cmd.getTitle()), 0, height - HudRenderer.topBarHeight, 20);
		    }

		    if( bottomItems.size() > 1 ) {
		    	g.drawString(AppContext.translate("More"), width - AppContext.font.measureText(AppContext.translate("More")), height - HudRenderer.topBarHeight, 20);
		    } else if( !bottomItems.isEmpty() ) {
		    	MenuEntry cmd = (MenuEntry)bottomItems.get(0);
		    	g.drawString(AppContext.translate(cmd.getTitle()), width - AppContext.font.measureText(AppContext.translate(cmd.getTitle())), height - HudRenderer.topBarHeight, 20);
		    }
	}

	public void setListener( CommandListener listener ) {
		this.listener = listener;
	}
	
	public void addItem(MenuEntry cmd ) {
		if( cmd != null ) {
	        int cmdType = cmd.getGroup();
	        // Group 1 goes to bottomItems, served by the right soft key; any other group goes to
	        // topItems, served by the left soft key. A null command is ignored.
	        if( 1 == cmdType ) {
	            bottomItems.add( cmd );
	        } else {
	            topItems.add( cmd );
	        }
		}
	}


	@Override
	public void handleAction(MenuEntry cmd, EventQueue screen) {
	}

	public void setPendingScreen(Screen screen) {
		pendingScreen = screen;
	}

	@Override
	public void onPointerUp(int x, int y) {
		// A release in the bottom bar's left half acts as the left soft key and one in the right
		// half as the right soft key; x exactly at the midpoint matches neither.
		if( y > AppContext.display.getHeight() - HudRenderer.bottomBarHeight && x < HudRenderer.screenWidth / 2){
			scrollOffset = 0;
			onKey( AppContext.leftSoftKey, AppContext.leftSoftKey );
		}
		if( y > AppContext.display.getHeight() - HudRenderer.bottomBarHeight && x > HudRenderer.screenWidth / 2){
			scrollOffset = 0;
			onKey( AppContext.rightSoftKey, AppContext.rightSoftKey );
		}		
	};
	@Override
	public void onPointerMove(int x, int y) {};
	@Override
	public void onPointerDown(int x, int y) {};

	@Override
	public void onKey(int keyCode, int gameAction) {
		// Only the first command on each side is fired, with a null screen; listener is called
		// without a null check, so it has to be set, for example through setListener, before then.
		if( AppContext.isLeftSoftKey( keyCode ) ) {
			if(topItems.size() >= 1){
				scrollOffset = 0;
		    	MenuEntry cmd = ( MenuEntry )topItems.get( 0 );
		    	listener.handleAction( cmd, null );
			} 
			
		} else if( AppContext.isRightSoftKey( keyCode ) ) {
			if(bottomItems.size() >= 1){
				scrollOffset = 0;
		    	MenuEntry cmd = ( MenuEntry )bottomItems.get( 0 );
		    	listener.handleAction( cmd, null );
			} 
		}
	}
 
}
