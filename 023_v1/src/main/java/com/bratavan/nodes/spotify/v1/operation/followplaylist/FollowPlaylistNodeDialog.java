/*
 * Builds the node's settings dialog: a single "Options" tab with a playlist id field, a JSON body
 * editor and a result-format combo box, laid out as three-column rows in a GridBagLayout.
 * loadSettingsFrom copies stored settings into a private settings object and then into the
 * widgets. saveSettingsTo goes the other way and validates before writing, so invalid input stops
 * the save with an InvalidSettingsException. The combo box shows the settings class's MAPPERS
 * array, and a stored result format is turned back into one of those same objects by
 * getResponseMapper.
 */
package com.bratavan.nodes.spotify.v1.operation.followplaylist;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class FollowPlaylistNodeDialog extends NodeDialogPane
{
	/**
	 * Settings object that belongs only to the dialog and is separate from the model's copy. It
	 * carries values between the widgets and the NodeSettings passed in, in both directions.
	 */
	private final FollowPlaylistNodeSettings nodeSettings = new FollowPlaylistNodeSettings();

	private JTextField playlistId;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	FollowPlaylistNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell. Each section therefore resets gridx,
		// weightx, fill and anchor before adding, or the previous cell's values would carry over.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		{
			// [!] begin "Playlist Id" section

			c.gridx = 0;

			// Label column: no extra width and no stretching, aligned right so labels sit next to
			// their inputs.
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
			panel.add(playlistIdLabel, c);

			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			// Empty label acting as a middle spacer column, so every row keeps the same
			// three-column shape.
			panel.add(new JLabel(""), c);

			c.gridx++;

			// Only the input column gets weightx 1, so widening the dialog stretches the inputs
			// and never the labels.
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			playlistId = new JTextField(30);
			panel.add(playlistId, c);

			// Move to the next row; the following section relies on gridy already pointing past
			// this one.
			c.gridy++;

			// [!] end "Playlist Id" section
		}

		{
			// [!] begin "Body" section

			c.gridx = 0;

			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton bodyLabel = new LabelButton("Body:");
			panel.add(bodyLabel, c);

			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);

			c.gridx++;

			c.weightx = 1;
			// Fill is horizontal only, so the editor keeps the 400x300 preferred height set below
			// instead of growing vertically.
			c.fill = GridBagConstraints.HORIZONTAL;
			final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
			bodyTextArea.setCodeFoldingEnabled(true);
			// JSON highlighting matches the body, which settings validation checks against a JSON
			// schema.
			bodyTextArea.setSyntaxEditingStyle(org.fife.ui.rsyntaxtextarea.SyntaxConstants.SYNTAX_STYLE_JSON);
			bodyTextArea.setAntiAliasingEnabled(true);
			body = new RTextScrollPane(bodyTextArea);
			body.setPreferredSize(new Dimension(400, 300));
			panel.add(body, c);

			c.gridy++;

			// [!] end "Body" section
		}

		{
			// [!] begin "Result Format" section

			c.gridx = 0;

			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panel.add(new LabelButton("Result Format:"), c);

			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);

			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The items are the shared MAPPERS instances. getResponseMapper returns one of those
			// same objects, so setSelectedItem in loadSettingsFrom can match it.
			resultFormat = new JComboBox<>(FollowPlaylistNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);

			c.gridy++;

			// [!] end "Result Format" section
		}

		return panel;
	}

	/**
	 * Hook run after loading; it has nothing to update because no widget depends on another.
	 */
	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.playlistId(playlistId.getText());
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier string is stored, not the object; getResponseMapper turns
		// it back into a mapper later.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before saveSettingsTo, so on any failure the exception leaves the method
		// and nothing is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException
	{
		// Keys missing from settings fall back to defaults inside loadSettingsFrom, so older or
		// empty settings still load.
		nodeSettings.loadSettingsFrom(settings);
		playlistId.setText(nodeSettings.playlistId());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws if the stored identifier matches none of MAPPERS, which aborts
		// the load.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
