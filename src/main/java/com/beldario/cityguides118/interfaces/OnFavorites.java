/*
 * Callbacks a favorites list uses to open a marker or attraction in detail, reload favorites with
 * an undo flag, and offer an undo snackbar given the favorites and integers kept for undo.
 */
package com.beldario.cityguides118.interfaces;

import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.Marker;

import java.util.ArrayList;

public interface OnFavorites {
    void openDetailMarker(Marker marker);

    void openDetailAttraction(Attraction attraction);

    void getFavoritesAndUpdate(boolean isUndo);

    void showUndoSnackBar(ArrayList<Favorite> favorites, ArrayList<Integer> favoritesDeletedToUndo);
}
