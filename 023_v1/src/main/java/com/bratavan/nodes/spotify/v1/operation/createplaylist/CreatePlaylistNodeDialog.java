/*
 * Builds the configuration dialog for this node as one "Options" tab, laid out as three grid rows:
 * a user id field, a JSON-highlighted body editor and a result-format combo box. Values pass
 * through a private settings object. loadSettingsFrom fills that object from the stored settings
 * and then copies it into the widgets. saveSettingsTo copies the widgets back, validates the
 * object and only then writes it, so an invalid entry stops the save with an
 * InvalidSettingsException.
 */
package com.bratavan.nodes.spotify.v1.operation.createplaylist;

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

/**
 * The &ldquo;<em>CreatePlaylist</em>&rdquo; node dialog for the &ldquo;Create
 * Playlist&rdquo; node.
 *
 */
class CreatePlaylistNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy that sits between the widgets and the stored settings. Each load and each save
	 * overwrites it, so between calls it holds whatever was copied in last.
	 */
	private final CreatePlaylistNodeSettings nodeSettings = new CreatePlaylistNodeSettings();

	private JTextField userId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Creates a new instance of {@link CreatePlaylistNodeDialog}.
	 */
	CreatePlaylistNodeDialog() {
		// All widgets are built here, so the fields are non-null before any load or save runs.
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three columns: a right-aligned label at gridx 0, an empty JLabel spacer at
	 * gridx 1 and the editor at gridx 2. Only the editor gets weightx 1 and horizontal fill, so it
	 * takes any extra width. One constraints object is reused for every cell, so each new row must
	 * reset gridx, weightx, fill and anchor. Otherwise the previous editor's stretch and fill
	 * would carry over to the next label.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton userIdLabel = new LabelButton("User Id:");
		panel.add(userIdLabel, c);

		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		userId = new JTextField(30);
		panel.add(userId, c);

		c.gridy += 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Gives a JSON-highlighting editor with code folding inside a scroll pane that starts at
		// 400x300 pixels.
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle("text/json");
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		c.gridy += 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the same MAPPERS instances the settings resolve, so setSelectedItem during
		// load finds them by identity. ResponseMapper.ListCellRenderer decides how each item is
		// displayed.
		resultFormat = new JComboBox<>(CreatePlaylistNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy += 1;

		return panel;
	}

	private void updateComponents() {

	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		// Widget values are copied in before validation, so validateSettings checks exactly what
		// was entered. If it throws, nothing reaches the settings argument.
		nodeSettings.userId(userId.getText());
		nodeSettings.body(body.getTextArea().getText());
		// The combo box is built from a non-empty array, so it starts with its first mapper
		// selected. Only that mapper's identifier string is persisted.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		// Missing keys fall back to defaults, so an unconfigured node shows an empty user id and
		// the example body.
		nodeSettings.loadSettingsFrom(settings);

		userId.setText(nodeSettings.userId());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws NoSuchElementException when the stored identifier matches no
		// mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
