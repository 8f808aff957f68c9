/*
 * Builds the main screen's favourites as an RxJava Observable that emits one list and then
 * completes. Each subscription starts a fresh list with a placeholder entry. For a signed-in user
 * it then reads that user's saved points of the guide once from the Firebase Realtime Database and
 * appends them before emitting.
 */
package com.beldario.cityguides118.helper;

import android.content.Context;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Data of the main screen's blocks.
 */
public class ModelHelper {
    private Context context;

    public ModelHelper(Context context) {
        this.context = context;
    }

    /**
     * The user's saved points of appId (user-points: attractions and poi), after a first entry that
     * stands for the whole list. Nobody signed in gives that first entry alone.
     */
    public Observable<ArrayList<Favorite>> getFavorites(final String appId) {
        // Nothing runs until someone subscribes, and each subscriber starts its own database read.
        return Observable.create(new ObservableOnSubscribe<ArrayList<Favorite>>() {
            @Override
            public void subscribe(final ObservableEmitter<ArrayList<Favorite>> emitter) {
                final ArrayList<Favorite> favorites = new ArrayList<>();
                Favorite all = new Favorite();
                all.setName(context.getString(R.string.default_favorite));
                favorites.add(all);
                String userId = FirebaseUtil.getUserId();
                if (userId == null) {
                    emitter.onNext(favorites);
                    emitter.onComplete();
                    return;
                }
                // The path is user-points/<userId>/<appId>. Its children are kinds of point, and
                // each kind holds the points of that kind.
                FirebaseDatabase.getInstance().getReference().child("user-points").child(userId).child(appId)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Kinds other than attractions and poi are skipped, and points are
                                // added in the order the snapshot lists them.
                                for (DataSnapshot type : snapshot.getChildren()) {
                                    for (DataSnapshot point : type.getChildren()) {
                                        if (type.getKey().equals("attractions")) {
                                            // Attraction and Marker must be Favorite types for
                                            // these adds to compile; each point's stored value is
                                            // mapped onto the class for its kind.
                                            favorites.add(point.getValue(Attraction.class));
                                        }
                                        if (type.getKey().equals("poi")) {
                                            favorites.add(point.getValue(Marker.class));
                                        }
                                    }
                                }
                                emitter.onNext(favorites);
                                emitter.onComplete();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled read still emits the placeholder-only list and
                                // completes. This method never calls onError, so subscribers see
                                // an empty result rather than a failure.
                                emitter.onNext(favorites);
                                emitter.onComplete();
                            }
                        });
            }
        });
    }
}
