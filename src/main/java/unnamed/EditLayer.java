package unnamed;

/**
 * 编辑状态下的操作标签
 */

public final class EditLayer {

    /**
     * Either field may be null; the exporter checks each before drawing.
     */
    public Sticker sticker; // 标签
    public TextItem text; // 文本
}
