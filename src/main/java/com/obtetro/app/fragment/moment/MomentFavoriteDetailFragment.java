package com.obtetro.app.fragment.moment;

/**
 * A favourite moment in AnsweringDetailActivity (display type 7, opened from the favourites):
 * shown and handled as MomentDetailFragment shows a moment.
 */
public class MomentFavoriteDetailFragment extends MomentDetailFragment {
}
