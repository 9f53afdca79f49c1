package com.zenrimex.cyvabex.im

/** The chat screen's input helper; the screen keeps one for its life. */
class InputHelper
