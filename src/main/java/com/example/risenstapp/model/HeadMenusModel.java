/*
 * Groups four menu sections, three of which hold lists of their own Items class, while TopLeftMenu
 * declares no members. Each Items class is distinct despite the shared name, and LongClickMenus
 * items carry only caption and onClick.
 */
package com.example.risenstapp.model;

import java.util.List;

public class HeadMenusModel {

  public LeftSlideMenu leftSlideMenu;
  public TopLeftMenu topLeftMenu;
  public LongClickMenus longClickMenus;
  public TopRightMenu topRightMenu;

  public class TopRightMenu {
    public String type;
    public List<Items> items;

    public class Items {
      public String iconUrl;
      public String iconType;
      public String caption;
      public String onClick;
    }
  }
  public class LongClickMenus {
    public List<Items> items;

    public class Items {
      public String caption;
      public String onClick;
    }
  }
  public class LeftSlideMenu {
    public String type;
    public List<Items> items;

    public class Items {
      public String iconUrl;
      public String iconType;
      public String caption;
      public String onClick;
    }
  }

  public class TopLeftMenu {
  }
}
