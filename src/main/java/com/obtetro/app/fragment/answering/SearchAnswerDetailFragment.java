package com.obtetro.app.fragment.answering;

/**
 * A question opened from a search or the assistant (display type 3): shown and handled as
 * AnsweringDetailFragment shows a question.
 */
public class SearchAnswerDetailFragment extends AnsweringDetailFragment {
}
