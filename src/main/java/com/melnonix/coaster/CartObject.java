/*
 * Builds a type 0 cart from textured side walls, a floor, a front wall and a driver plane, all
 * grouped in one DrawableObject. Other type values build nothing here. The class also keeps a
 * lineGap value and reports an eye point above the cart's position.
 */
package com.melnonix.coaster;

//複数の板と運転手から成るカートのオブジェクト
public class CartObject extends GLObject {
	protected float lineGap = 0;

    public CartObject(int type,int frontTexture, int rightTexture, int leftTexture,int downTexture,int driverTexture){
      if(type == 0) {
        //基本形を生成
        BoxPrimitive Xp =new BoxPrimitive(0.02f, 0.1f, 0.2f,
                                               0.1f,0.1f,0);
        BoxPrimitive Xm =new BoxPrimitive(0.02f, 0.1f, 0.2f,
                                               -0.1f,0.1f,0);
        // The floor is 0.2 by 0.2 and 0.01 thick at the origin. The side walls are centred at x =
        // 0.1 and x = -0.1, and the front wall at z = 0.1, all at y = 0.1.
        BoxPrimitive Ym =new BoxPrimitive(0.2f, 0.01f, 0.2f,
                                               0f,0f,0);
        BoxPrimitive Zp =new BoxPrimitive(0.2f,0.1f, 0.02f,
                                               0, 0.1f, 0.1f);
        //面に貼るテクスチャを指定
      	Xp.setTexture(rightTexture);
        Xm.setTexture(leftTexture);
        Ym.setTexture(downTexture);
        Zp.setTexture(frontTexture);
        XYPlanePrimitive driver = new XYPlanePrimitive(0.15f, 0.3f,
                                                         0,
                                                        0.15f,-0.1f);
        driver.setTexture(driverTexture);
        // ID 1 is the same number that hideDriver passes to getVisibleObject.
        driver.setID(1);
        //DrawableObjectはDrawableObjectも保持可能
        DrawableObject model = new DrawableObject();
        model.addVisibleObject(Xm);
        model.addVisibleObject(Xp);
        model.addVisibleObject(Ym);
        model.addVisibleObject(Zp);
        model.addVisibleObject(driver);
        visibleObj = model;
        // A size of 0.2 on each axis matches the floor's width and depth.
        size[0] = 0.2f;
        size[1] = 0.2f;
        size[2] = 0.2f;
    }
  }
    public void hideDriver(){
        ((DrawableObject)visibleObj).getVisibleObject(1).setVisible(false);
    }
    /**
     * setLineGap overwrites the value, while addLineGap adds to it.
     */
    public void setLineGap(float gap){
      lineGap = gap;
    }
    /**
     * Only dy is non-zero, so the result is the position raised by 0.6; for example, a cart at (1,
     * 0, 2) gives (1, 0.6, 2).
     */
    public float[] getDriverEyePoint(){
      float x = position[0];
      float y = position[1];
      float z = position[2];
      float aimX = position[0];
      float aimY = position[1] + 0.6f;
      float aimZ = position[2];
      float dx = aimX - x;
      float dy = aimY - y;
      float dz = aimZ - z;
      return new float[]{x + dx, y + dy, z + dz};
    }

    public void addLineGap(float gap){
      lineGap += gap;
    }

    public float getLineGap(){
      return lineGap;
    }
    @Override
    public void process() {
      super.process();
    }
}
