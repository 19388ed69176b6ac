/*
 * Shows a full-screen, read-only dialog with a fixed license text and a tappable link to the
 * source document. All of the work happens in the constructor. It inflates the layout, fills the
 * two text views, builds an alert dialog on the main activity's context, shows it and then passes
 * it to the full-screen helper. Callers create an instance only for this side effect and keep no
 * reference to it; the dialog stays on screen by itself until the user dismisses it.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

/**
 * Has no fields or other methods, so an instance carries no state once the constructor has
 * returned.
 */
public class LicensePopup
{
	/**
	 * The inflater is used only to build the content view. The dialog takes its context from
	 * MainActivity.getContext(), so that context must be available whenever this popup is opened.
	 */
	public LicensePopup(LayoutInflater inflater)
	{
		// A null root with attachToRoot false returns the layout's root view unattached, so layout
		// attributes that depend on a parent are not applied. The dialog becomes its parent
		// through setView below.
		View popupView = inflater.inflate(R.layout.license_popup, null, false);

		// The cast relies on the license_popup layout declaring this id as a TextView; any other
		// widget type there would throw a ClassCastException here.
		TextView tvLicense = (TextView)popupView.findViewById(R.id.tvOGL);
		// The text is set as a plain String, not through Html.fromHtml, so each \n becomes a real
		// line break and the blank lines between numbered sections survive. Passing this text
		// through the HTML parser would collapse those breaks into spaces and run the sections
		// together.
		tvLicense.setText("OPEN GAME LICENSE Version 1.0a\n" +
				"\n" +
				"The following text is the property of Wizards of the Coast, Inc. and is Copyright 2000 Wizards of the Coast, Inc (\"Wizards\"). All Rights Reserved.\n" +
				"\n" +
				"1. Definitions: (a)\"Contributors\" means the copyright and/or trademark owners who have contributed Open Game Content; (b)\"Derivative Material\" means copyrighted material including derivative works and translations (including into other computer languages), potation, modification, correction, addition, extension, upgrade, improvement, compilation, abridgment or other form in which an existing work may be recast, transformed or adapted; (c) \"Distribute\" means to reproduce, license, rent, lease, sell, broadcast, publicly display, transmit or otherwise distribute; (d)\"Open Game Content\" means the game mechanic and includes the methods, procedures, processes and routines to the extent such content does not embody the Product Identity and is an enhancement over the prior art and any additional content clearly identified as Open Game Content by the Contributor, and means any work covered by this License, including translations and derivative works under copyright law, but specifically excludes Product Identity. (e) \"Product Identity\" means product and product line names, logos and identifying marks including trade dress; artifacts; creatures characters; stories, storylines, plots, thematic elements, dialogue, incidents, language, artwork, symbols, designs, depictions, likenesses, formats, poses, concepts, themes and graphic, photographic and other visual or audio representations; names and descriptions of characters, spells, enchantments, personalities, teams, personas, likenesses and special abilities; places, locations, environments, creatures, equipment, magical or supernatural abilities or effects, logos, symbols, or graphic designs; and any other trademark or registered trademark clearly identified as Product identity by the owner of the Product Identity, and which specifically excludes the Open Game Content; (f) \"Trademark\" means the logos, names, mark, sign, motto, designs that are used by a Contributor to identify itself or its products or the associated products contributed to the Open Game License by the Contributor (g) \"Use\", \"Used\" or \"Using\" means to use, Distribute, copy, edit, format, modify, translate and otherwise create Derivative Material of Open Game Content. (h) \"You\" or \"Your\" means the licensee in terms of this agreement.\n" +
				"\n" +
				"2. The License: This License applies to any Open Game Content that contains a notice indicating that the Open Game Content may only be Used under and in terms of this License. You must affix such a notice to any Open Game Content that you Use. No terms may be added to or subtracted from this License except as described by the License itself. No other terms or conditions may be applied to any Open Game Content distributed using this License.\n" +
				"\n" +
				"3.Offer and Acceptance: By Using the Open Game Content You indicate Your acceptance of the terms of this License.\n" +
				"\n" +
				"4. Grant and Consideration: In consideration for agreeing to use this License, the Contributors grant You a perpetual, worldwide, royalty-free, non-exclusive license with the exact terms of this License to Use, the Open Game Content.\n" +
				"\n" +
				"5.Representation of Authority to Contribute: If You are contributing original material as Open Game Content, You represent that Your Contributions are Your original creation and/or You have sufficient rights to grant the rights conveyed by this License.\n" +
				"\n" +
				"6.Notice of License Copyright: You must update the COPYRIGHT NOTICE portion of this License to include the exact text of the COPYRIGHT NOTICE of any Open Game Content You are copying, modifying or distributing, and You must add the title, the copyright date, and the copyright holder's name to the COPYRIGHT NOTICE of any original Open Game Content you Distribute.\n" +
				"\n" +
				"7. Use of Product Identity: You agree not to Use any Product Identity, including as an indication as to compatibility, except as expressly licensed in another, independent Agreement with the owner of each element of that Product Identity. You agree not to indicate compatibility or co-adaptability with any Trademark or Registered Trademark in conjunction with a work containing Open Game Content except as expressly licensed in another, independent Agreement with the owner of such Trademark or Registered Trademark. The use of any Product Identity in Open Game Content does not constitute a challenge to the ownership of that Product Identity. The owner of any Product Identity used in Open Game Content shall retain all rights, title and interest in and to that Product Identity.\n" +
				"\n" +
				"8. Identification: If you distribute Open Game Content You must clearly indicate which portions of the work that you are distributing are Open Game Content.\n" +
				"\n" +
				"9. Updating the License: Wizards or its designated Agents may publish updated versions of this License. You may use any authorized version of this License to copy, modify and distribute any Open Game Content originally distributed under any version of this License.\n" +
				"\n" +
				"10 Copy of this License: You MUST include a copy of this License with every copy of the Open Game Content You Distribute.\n" +
				"\n" +
				"11. Use of Contributor Credits: You may not market or advertise the Open Game Content using the name of any Contributor unless You have written permission from the Contributor to do so.\n" +
				"\n" +
				"12 Inability to Comply: If it is impossible for You to comply with any of the terms of this License with respect to some or all of the Open Game Content due to statute, judicial order, or governmental regulation then You may not Use any Open Game Material so affected.\n" +
				"\n" +
				"13 Termination: This License will terminate automatically if You fail to comply with all terms herein and fail to cure such breach within 30 days of becoming aware of the breach. All sublicenses shall survive the termination of this License.\n" +
				"\n" +
				"14 Reformation: If any provision of this License is held to be unenforceable, such provision shall be reformed only to the extent necessary to make it enforceable.\n" +
				"\n" +
				"15 COPYRIGHT NOTICE\n" +
				"\n" +
				"Open Game License v 1.0 Copyright 2000, Wizards of the Coast, Inc.\n" +
				"\n" +
				"System Reference Document 5.1 Copyright 2016, Wizards of the Coast, Inc.; Authors Mike Mearls, Jeremy Crawford, Chris Perkins, Rodney Thompson, Peter Lee, James Wyatt, Robert J. Schwalb, Bruce R. Cordell, Chris Sims, and Steve Townshend, based on original material by E. Gary Gygax and Dave Arneson.\n" +
				"\n" +
				"END OF LICENSE\n");

		// The source link goes in its own view so the long body above can stay plain text while
		// only this one sentence is parsed as HTML.
		TextView link = (TextView)popupView.findViewById(R.id.tvLicenseLink);
		// Html.fromHtml turns the anchor into a URL span with the word "here" as its visible text;
		// the rest of the sentence stays ordinary text.
		link.setText(Html.fromHtml("All of the content in this application is from the SRD5 which can be found <a href=\"http://media.wizards.com/2016/downloads/DND/SRD-OGL_V5.1.pdf\">here</a>."));
		// Without LinkMovementMethod the span would be drawn as a link but taps on it would do
		// nothing. This method routes the tap to the span, which then opens the address through an
		// intent.
		link.setMovementMethod(LinkMovementMethod.getInstance());

		// Build the popup's alert dialog and set its contents
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("License Information")
				.setView(popupView)
				.setPositiveButton("OK", null)
				.create();

		// The OK button was given a null listener, so pressing it only dismisses the dialog.
		// show() comes first so the full-screen helper acts on a dialog that is already displayed.
		alertDialog.show();

		// After this call the constructor ends and nothing else refers to the dialog.
		Util.setPopupFullScreen(alertDialog);
	}
}
