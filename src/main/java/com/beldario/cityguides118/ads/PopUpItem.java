package com.beldario.cityguides118.ads;

/**
 * An item of a pop-up list that MainJsonHelper.savePopupItems keeps as Gson json; the app names
 * no fields of it.
 */
public class PopUpItem {
}
