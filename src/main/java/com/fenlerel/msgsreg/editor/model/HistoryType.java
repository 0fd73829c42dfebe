package com.fenlerel.msgsreg.editor.model;

/**
 * kinds of global history entries a tool pushes
 */
public enum HistoryType {
    adjust, clipper, crop, draw, fill, fx, shape_create, shape_edit, text_edit, transform
}
