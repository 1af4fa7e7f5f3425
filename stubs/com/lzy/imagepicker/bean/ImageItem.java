// Stand-in for com.lzy.imagepicker.bean.ImageItem (lzy ImagePicker 0.6.x, not served by any registry).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
