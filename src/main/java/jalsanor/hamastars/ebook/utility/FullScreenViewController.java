package jalsanor.hamastars.ebook.utility;

/**
 * The controller of a view shown over the whole screen. The page objects only keep a field of
 * this type and never use it, so it has no members yet.
 */
public class FullScreenViewController {
}
