/*
 * Builds and draws a panel of up to three task items, each with an icon, a label and a status
 * image, above a wrapped description text chosen by the current rank. The constructor does all
 * measuring, image loading and layout once and stores item centres and text lines in fields.
 * drawFrame reads those fields on each call and shifts everything by dx and dy. updateBlink
 * toggles a hint string, which is drawn only when the tutorial flag was passed in. release drops
 * the arrays, so drawFrame cannot run after it.
 */
package unnamed;

public final class OptionsMenu2 extends UiWidget {
    /**
     * Added to the panel's top y when the tutorial hint is drawn.
     */
    private static final int hintOffset = -ImageUtil.scaleHeight(0);
    private int lineHeight;
    /**
     * Task type per slot, taken from Task.getRankIndex; -1 marks an empty slot, which is not
     * counted, gets no icon and keeps width -1.
     */
    private byte[] itemTypes;
    private int[] itemIcons;
    /**
     * Horizontal centre of each laid-out item before drawFrame adds dx.
     */
    private int[] itemX;
    /**
     * Layout width of each item: the widest of its three detail strings.
     */
    private int[] itemWidths;
    private int[] itemLabelWidths;
    private int itemCount;
    private String[] descriptionLines;
    /**
     * Image id drawn beside the first description line, or -1 for none.
     */
    private int footerIcon;
    private boolean showTutorial;
    /**
     * Countdown for the hint blink; updateBlink subtracts elapsed time from it and flips blinkOn
     * when it reaches 0 or below.
     */
    private int blinkTimer;
    private boolean blinkOn;

    {
        showTutorial = false;
        blinkTimer = 700;
        blinkOn = true;
    }

    public OptionsMenu2(boolean showTutorial) {
        itemTypes = new byte[3];
        itemIcons = new int[3];
        itemWidths = new int[3];
        itemLabelWidths = new int[3];
        itemX = new int[3];
        this.showTutorial = showTutorial;
        itemCount = 0;
        // The layout below walks slots 0 to itemCount-1 and treats them as the filled ones.
        for (int i = 0; i < 3; i++) {
            itemIcons[i] = -1;
            itemWidths[i] = -1;
            itemTypes[i] = Task.getRankIndex(i);
            itemLabelWidths[i] = TextRenderer.stringWidthInFont(Task.getTaskText(itemTypes[i]), (byte) 0);
            if (itemTypes[i] != -1) {
                itemCount++;
                // Icon ids are the task type offset by 5, so type 2 uses image 7.
                itemIcons[i] = 5 + itemTypes[i];
                UiImages.load(itemIcons[i]);
                for (byte b = 0; b < 3; b++) {
                    int w;
                    if ((w = TextRenderer.stringWidth(Task.getTaskDetail(itemTypes[i], b))) > itemWidths[i]) {
                        itemWidths[i] = w;
                    }
                }
            }
        }
        int totalWidth = 0;
        for (int n = 0; n < itemCount; n++) {
            totalWidth += itemWidths[n];
        }
        UiImages.load(3);
        // The fixed width is the item widths, plus two 12-unit margins, plus one image-3 width,
        // plus a second image-3 width when a slot is empty. The remaining space is split into
        // itemCount+1 equal gaps. For a screen of 240, scaleWidth(12) = 12, image width 10 and
        // three items of 40: x = 154, gap = 86/4 = 21, and the centres are 63, 124 and 185.
        int x = totalWidth + ((ImageUtil.scaleWidth(12) << 1) + UiImages.getWidth2(3));
        if (itemCount < 3) {
            x += UiImages.getWidth2(3);
        }
        int free;
        // With no items the divisor is 1, so an itemCount of 0 never divides by zero.
        int gap = (free = GameState.screenWidth - x) / (itemCount + 1);
        int cursor = ImageUtil.scaleWidth(12) + gap + UiImages.getWidth2(3);
        for (int k = 0; k < itemCount; k++) {
            itemX[k] = cursor + (itemWidths[k] >> 1);
            cursor += itemWidths[k] + gap;
        }
        UiImages.load(12);
        // drawFrame centres a band of two font lines vertically in the panel.
        lineHeight = 2 * TextRenderer.getFontHeightAt(0);
        TextRenderer.setFont((byte) 0);
        // Ranks 1 to 3 pick footer icons 19, 18 and 17 and texts 111 to 113; any other rank uses
        // text 110 with no icon. The text wraps to the screen width minus 40 scaled units and two
        // image-3 widths.
        switch (Task.getCurrentRank()) {
            case 1:
                UiImages.load(19);
                footerIcon = 19;
                descriptionLines = TextRenderer.wrapTextWidth(Strings.get(111), GameState.screenWidth - ImageUtil.scaleWidth(40) - (UiImages.getWidth2(3) << 1));
                break;
            case 2:
                UiImages.load(18);
                footerIcon = 18;
                descriptionLines = TextRenderer.wrapTextWidth(Strings.get(112), GameState.screenWidth - ImageUtil.scaleWidth(40) - (UiImages.getWidth2(3) << 1));
                break;
            case 3:
                UiImages.load(17);
                footerIcon = 17;
                descriptionLines = TextRenderer.wrapTextWidth(Strings.get(113), GameState.screenWidth - ImageUtil.scaleWidth(40) - (UiImages.getWidth2(3) << 1));
                break;
            default:
                footerIcon = -1;
                descriptionLines = TextRenderer.wrapTextWidth(Strings.get(110), GameState.screenWidth - ImageUtil.scaleWidth(40) - (UiImages.getWidth2(3) << 1));
                break;
        }
        // drawFrame draws image 4 for status 0 and otherwise uses the status value itself as an
        // image id.
        UiImages.load(1);
        UiImages.load(2);
        UiImages.load(3);
        UiImages.load(4);
    }

    public final void drawFrame(int dx, int dy) {
        GameState.graphics.setColor(3359570);
        // The panel body stops 20 scaled units short of the widget height.
        GameState.graphics.fillRect(super.x + dx, super.y + dy, super.width, super.height - ImageUtil.scaleHeight(20));
        GameState.graphics.setColor(1976627);
        GameState.graphics.drawRect(super.x + dx, super.y + dy, super.width, super.height - ImageUtil.scaleHeight(20));
        // Draws over the outline's bottom edge, at the same y, in the fill colour.
        GameState.graphics.setColor(3359570);
        GameState.graphics.drawLine(super.x + dx, super.y + dy + super.height - ImageUtil.scaleHeight(20), super.x + dx + super.width, super.y + dy + super.height - ImageUtil.scaleHeight(20));
        TextRenderer.setFont((byte) 0);
        int top = super.y + dy;
        if (blinkOn && showTutorial) {
            TextRenderer.drawStringFlagged(Strings.get(222), (GameState.screenWidth >> 1) + dx, top + hintOffset, 24);
        }
        // rowY puts the two-line band (height - lineHeight) >> 1 below the top, centring it.
        int rowY = top + (super.height - lineHeight >> 1);
        UiImages.getHeight2(3);
        for (int idx = 0; idx < itemCount; idx++) {
            // Each icon is centred on its item x and raised one font line above the label row.
            UiImages.draw(itemIcons[idx], itemX[idx] + dx - (UiImages.getWidth2(itemIcons[idx]) >> 1), rowY - TextRenderer.getFontLineHeight());
        }
        drawScrollBar(false, rowY, dx);
        for (int idx = 0; idx < itemCount; idx++) {
            TextRenderer.drawStringFlagged(Task.getTaskText(itemTypes[idx]), itemX[idx] + dx, rowY + 0, 8);
            if (Task.getTaskStatus(itemTypes[idx]) == 0) {
                // The status image's right edge sits 2 pixels left of itemX minus half the label
                // width measured in the constructor.
                UiImages.drawAligned(4, itemX[idx] + dx - (itemLabelWidths[idx] >> 1) - UiImages.getWidth2(4) - 2, rowY + 1, 8);
            } else {
                UiImages.drawAligned(Task.getTaskStatus(itemTypes[idx]), itemX[idx] + dx - (itemLabelWidths[idx] >> 1) - UiImages.getWidth2(Task.getTaskStatus(itemTypes[idx])) - 2, rowY + 1, 8);
            }
        }
        TextRenderer.setFont((byte) 0);
        int titleWidth = TextRenderer.stringWidth(descriptionLines[0]);
        // Each extra line moves the block up one line height, so the last line stays at the same
        // y. With 3 lines of height 12, textY is 24 above rowY + scaleHeight(27).
        int textY = rowY + ImageUtil.scaleHeight(27) - (descriptionLines.length - 1) * TextRenderer.getFontLineHeight();
        TextRenderer.drawLinesAligned(descriptionLines, (GameState.screenWidth >> 1) + dx, textY, (byte) 0, 24);
        if (footerIcon >= 0) {
            // icons on both sides of the first description line, vertically centred on the text block
            int offsetY = TextRenderer.getFontLineHeight() * descriptionLines.length - UiImages.getHeight2(footerIcon) >> 1;
            // The first line's left end is taken as (screenWidth - titleWidth) / 2, and the icons
            // sit 3 pixels outside each end of that line.
            UiImages.draw(footerIcon, (GameState.screenWidth - titleWidth >> 1) - 3 + dx - UiImages.getWidth2(footerIcon), textY + offsetY);
            UiImages.draw(footerIcon, (GameState.screenWidth - titleWidth >> 1) + 3 + titleWidth + dx, textY + offsetY);
        }
    }

    public final void update() {
    }

    public final void render() {
    }

    /**
     * After this the arrays are null, so drawFrame must not be called again.
     */
    public final void release() {
        itemIcons = null;
        itemTypes = null;
        for (int i = 0; i < descriptionLines.length; i++) {
            descriptionLines[i] = null;
        }
        descriptionLines = null;
        itemX = null;
        itemLabelWidths = null;
        itemWidths = null;
    }

    public final void updateBlink(int dt) {
        // Overshoot is discarded: a timer of 50 with dt 80 goes to -30, flips blinkOn and restarts
        // at 700.
        blinkTimer -= dt;
        if (blinkTimer <= 0) {
            blinkOn = !blinkOn;
            blinkTimer = 700;
        }
    }
}
