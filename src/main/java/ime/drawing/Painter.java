package ime.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画图接口
 */
public interface Painter {
	/**
	 * 在指定的画板上进行绘制
	 * @param canvas 指定画板
	 */
	void draw(Canvas canvas, Paint p);
}
