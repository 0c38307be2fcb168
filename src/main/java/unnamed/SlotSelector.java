/*
 * Lays out up to three columns of task detail text, one for each filled rank slot reported by
 * Task, with a row image at the left margin and optional per-slot icons above the rows. The
 * constructor measures the columns and spaces them evenly across the screen, keeping each column's
 * centre x. drawFrame draws one row per detail level, reading the rowTexts cache once
 * buildRowTexts has filled it and asking Task directly otherwise; release drops the cache and the
 * hint lines.
 */
package unnamed;

public final class SlotSelector extends UiWidget {

    /**
     * Vertical band the rows occupy, used to centre them in the widget; it is unrelated to the
     * local horizontal gap computed in the constructor.
     */
    private int spacing;
    private byte[] slots;
    private int[] slotIds;
    private int[] slotX;
    private int[] slotWidth;
    private int count;
    public boolean showIcons = true;
    private boolean showHint = false;
    private String[] hintLines;
    private String[] rowTexts;

    public SlotSelector(int align) {
        this.slots = new byte[3];
        this.slotIds = new int[3];
        this.slotWidth = new int[3];
        this.slotX = new int[3];
        this.count = 0;
        for (int i = 0; i < 3; ++i) {
            this.slotIds[i] = -1;
            this.slotWidth[i] = -1;
            // A rank index of -1 marks an empty slot: its id and width stay -1 and it is not
            // counted.
            this.slots[i] = Task.getRankIndex(i);
            if (this.slots[i] != -1) {
                ++this.count;
                this.slotIds[i] = 5 + this.slots[i];
                UiImages.load(this.slotIds[i]);
                for (byte j = 0; j < 3; ++j) {
                    final int len;
                    if ((len = TextRenderer.stringWidth(Task.getTaskDetail(this.slots[i], j))) > this.slotWidth[i]) {
                        this.slotWidth[i] = len;
                    }
                }
            }
        }
        int totalWidth = 0;
        for (int i = 0; i < this.count; ++i) {
            totalWidth += this.slotWidth[i];
        }
        UiImages.load(3);
        // The total width covers the columns, two scaled 12-pixel margins and one row-image width,
        // with a second image width reserved when fewer than three slots are filled.
        totalWidth += (ImageUtil.scaleWidth(12) << 1) + UiImages.getWidth2(3);
        if (this.count < 3) {
            totalWidth += UiImages.getWidth2(3);
        }
        final int availableWidth = GameState.screenWidth - totalWidth;
        // The leftover width splits into count + 1 equal gaps; with a 240-pixel screen, three
        // 40-pixel columns, 12-pixel margins and a 20-pixel image, the total is 164, each gap is
        // 76 / 4 = 19 and the centres fall at 71, 130 and 189.
        final int spacing = availableWidth / (this.count + 1);
        int currentX = spacing + ImageUtil.scaleWidth(12) + UiImages.getWidth2(3);
        for (int k = 0; k < this.count; ++k) {
            this.slotX[k] = currentX + (this.slotWidth[k] >> 1);
            currentX += this.slotWidth[k] + spacing;
        }
        UiImages.load(12);
        this.spacing = 3 * TextRenderer.getFontHeightAt(0);
        if (align == 2) {
            this.height = TextRenderer.getFontHeightAt(0) * 4 + 5 + 1;
            this.spacing = TextRenderer.getFontHeightAt(0);
        }
    }

    @Override
    public final void release() {
        if (this.rowTexts != null) {
            for (int i = 0; i < this.rowTexts.length; ++i) {
                this.rowTexts[i] = null;
            }
            this.rowTexts = null;
        }
        this.hintLines = null;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void render() {
    }

    private static int getRowCount() {
        if (Task.getLevel() == 2) {
            return 1;
        }
        return 3;
    }

    public final void buildRowTexts() {
        final int rows = getRowCount();
        // Row-major cache: row r, column i sits at r * count + i, and row r holds detail level 2 -
        // r, so the top row shows level 2.
        this.rowTexts = new String[rows * this.count];
        for (int r = 0; r < rows; ++r) {
            for (int i = 0; i < this.count; ++i) {
                this.rowTexts[r * this.count + i] = Task.getTaskDetail(this.slots[i], (byte) (2 - r));
            }
        }
    }

    public final void drawFrame(int dx, int dy) {
        super.drawFrame(dx, dy);
        TextRenderer.setFont((byte) 0);
        int y = super.y + (this.height - this.spacing >> 1) + dy;
        final int n = TextRenderer.getFontLineHeight() - UiImages.getHeight2(3) >> 1;
        if (this.showIcons) {
            for (int i = 0; i < this.count; ++i) {
                UiImages.draw(this.slotIds[i], this.slotX[i] + dx - (UiImages.getWidth2(this.slotIds[i]) >> 1), y - (TextRenderer.getFontLineHeight() + 1));
            }
        }
        // This matches getRowCount, which sized rowTexts when it was built, so the cache needs
        // rebuilding after a level change.
        final int n2 = (Task.getLevel() == 2) ? 1 : 3;
        for (int r = 0; r < n2; ++r) {
            this.drawScrollBar(false, y, dx);
            // Row r draws image 3 - r at the left margin, lowered by n to centre it on the text
            // line.
            UiImages.draw(3 - r, ImageUtil.scaleWidth(12) + dx, y + n);
            for (int i = 0; i < this.count; ++i) {
                if (this.rowTexts != null) {
                    TextRenderer.drawStringFlagged(this.rowTexts[r * this.count + i], this.slotX[i] + dx, y + 0, 8);
                } else {
                    TextRenderer.drawStringFlagged(Task.getTaskDetail(this.slots[i], (byte) (2 - r)), this.slotX[i] + dx, y + 0, 8);
                }
            }
            y += TextRenderer.getFontLineHeight() + 1;
        }
        if (this.showHint) {
            TextRenderer.drawLinesAligned(this.hintLines, (GameState.screenWidth >> 1) + dx, y, (byte) 0, 24);
        }
    }

    public final void setHint(boolean enable) {
        this.showHint = enable;
        this.hintLines = null;
        // The hint text is re-wrapped to the widget width on every call, whether display is being
        // turned on or off.
        this.hintLines = TextRenderer.wrapTextWidth(Strings.get(221), super.width);
    }
}
