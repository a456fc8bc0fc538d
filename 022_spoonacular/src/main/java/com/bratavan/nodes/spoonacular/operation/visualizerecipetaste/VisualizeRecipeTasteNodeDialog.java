/*
 * Builds the node's single options tab and copies values between its Swing widgets and a
 * VisualizeRecipeTasteNodeSettings instance. Each optional request parameter gets one grid row
 * holding a label button, an enable checkbox and a value editor. The body and result format rows
 * have no checkbox. loadSettingsFrom fills the widgets and then calls updateComponents so each
 * editor's enabled state matches its checkbox. saveSettingsTo reads the widgets back, validates
 * and writes them to the framework's settings.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetaste;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("deprecation")
class VisualizeRecipeTasteNodeDialog extends NodeDialogPane {

	/**
	 * A staging copy owned by the dialog: it is filled from the framework's settings on load and
	 * written back on save, and is separate from the model's own instance.
	 */
	private final VisualizeRecipeTasteNodeSettings nodeSettings = new VisualizeRecipeTasteNodeSettings();

	private JComboBox<String> language;

	/**
	 * Each field named ...Enabled decides whether its parameter is sent at all; the editor beside
	 * it is disabled while the box is clear.
	 */
	private JCheckBox languageEnabled;

	private JComboBox<String> contentType;

	private JCheckBox contentTypeEnabled;

	private JComboBox<String> accept;

	private JCheckBox acceptEnabled;

	private JCheckBox normalize;

	private JCheckBox normalizeEnabled;

	private JTextField rgb;

	private JCheckBox rgbEnabled;

	private JTextField body;

	private JComboBox<ResponseMapper> resultFormat;

	VisualizeRecipeTasteNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before its first cell, or the previous row's editor settings would carry over
		// to the next label.
		c.insets = new Insets(2, 2, 2, 2);

		// Columns are fixed per row: 0 holds the right-aligned label, 1 the enable checkbox and 2
		// the editor. Only column 2 gets weightx 1 and horizontal fill, so it takes all extra
		// width when the dialog grows.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton languageLabel = new LabelButton("Language:");
		panel.add(languageLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		languageEnabled = new JCheckBox();
		languageEnabled.addActionListener(event -> {
			updateComponents();
		});
		// Clicking the label flips the checkbox in code, and setSelected fires no action event, so
		// updateComponents has to be called here too.
		languageLabel.addActionListener(event -> {
			languageEnabled.setSelected(!languageEnabled.isSelected());
			updateComponents();
		});
		panel.add(languageEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		language = new JComboBox<>(VisualizeRecipeTasteNodeSettings.LANGUAGE_VALUES);
		panel.add(language, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton contentTypeLabel = new LabelButton("Content Type:");
		panel.add(contentTypeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		contentTypeEnabled = new JCheckBox();
		contentTypeEnabled.addActionListener(event -> {
			updateComponents();
		});
		contentTypeLabel.addActionListener(event -> {
			contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
			updateComponents();
		});
		panel.add(contentTypeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentType = new JComboBox<>(VisualizeRecipeTasteNodeSettings.CONTENT_TYPE_VALUES);
		panel.add(contentType, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton acceptLabel = new LabelButton("Accept:");
		panel.add(acceptLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		acceptEnabled = new JCheckBox();
		acceptEnabled.addActionListener(event -> {
			updateComponents();
		});
		acceptLabel.addActionListener(event -> {
			acceptEnabled.setSelected(!acceptEnabled.isSelected());
			updateComponents();
		});
		panel.add(acceptEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		accept = new JComboBox<>(VisualizeRecipeTasteNodeSettings.ACCEPT_VALUES);
		panel.add(accept, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton normalizeLabel = new LabelButton("Normalize:");
		panel.add(normalizeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		normalizeEnabled = new JCheckBox();
		normalizeEnabled.addActionListener(event -> {
			updateComponents();
		});
		normalizeLabel.addActionListener(event -> {
			normalizeEnabled.setSelected(!normalizeEnabled.isSelected());
			updateComponents();
		});
		panel.add(normalizeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Here the editor is itself a checkbox: normalizeEnabled decides whether the parameter is
		// sent, and this box decides whether it goes out as true or false.
		normalize = new JCheckBox("true");
		panel.add(normalize, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton rgbLabel = new LabelButton("Rgb:");
		panel.add(rgbLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		rgbEnabled = new JCheckBox();
		rgbEnabled.addActionListener(event -> {
			updateComponents();
		});
		rgbLabel.addActionListener(event -> {
			rgbEnabled.setSelected(!rgbEnabled.isSelected());
			updateComponents();
		});
		panel.add(rgbEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		rgb = new JTextField(30);
		panel.add(rgb, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills column 1 so the body editor still lands in column 2 and lines up
		// with the other rows; with no toggle, this field is always editable.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		body = new JTextField(30);
		panel.add(body, c);

		c.gridy++;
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
		resultFormat = new JComboBox<>(VisualizeRecipeTasteNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only the five editors that have a checkbox are touched. Disabled editors keep their values,
	 * which are still saved, so switching a box off and on again brings back the earlier entry.
	 */
	private void updateComponents() {
		language.setEnabled(languageEnabled.isSelected());
		contentType.setEnabled(contentTypeEnabled.isSelected());
		accept.setEnabled(acceptEnabled.isSelected());
		normalize.setEnabled(normalizeEnabled.isSelected());
		rgb.setEnabled(rgbEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Values are copied even for disabled parameters, so only the enabled flags decide what
		// the model later sends.
		nodeSettings.language((String) language.getSelectedItem());
		nodeSettings.languageEnabled(languageEnabled.isSelected());
		nodeSettings.contentType((String) contentType.getSelectedItem());
		nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
		nodeSettings.accept((String) accept.getSelectedItem());
		nodeSettings.acceptEnabled(acceptEnabled.isSelected());
		nodeSettings.normalize(normalize.isSelected());
		nodeSettings.normalizeEnabled(normalizeEnabled.isSelected());
		nodeSettings.rgb(rgb.getText());
		nodeSettings.rgbEnabled(rgbEnabled.isSelected());
		nodeSettings.body(body.getText());
		// The combo holds mapper objects, but only the chosen mapper's identifier string is
		// stored; getResponseMapper turns it back into a mapper by equality.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty result format identifier makes this method
		// throw and nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Missing keys fall back to the defaults in the settings class, so an unconfigured node
		// opens with the first entry of each combo selected and every checkbox cleared.
		nodeSettings.loadSettingsFrom(settings);
		// A non-editable JComboBox ignores setSelectedItem for a value not in its list, so an
		// unknown stored value leaves the previous selection showing.
		language.setSelectedItem(nodeSettings.language());
		languageEnabled.setSelected(nodeSettings.languageEnabled());
		contentType.setSelectedItem(nodeSettings.contentType());
		contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
		accept.setSelectedItem(nodeSettings.accept());
		acceptEnabled.setSelected(nodeSettings.acceptEnabled());
		normalize.setSelected(nodeSettings.normalize());
		normalizeEnabled.setSelected(nodeSettings.normalizeEnabled());
		rgb.setText(nodeSettings.rgb());
		rgbEnabled.setSelected(nodeSettings.rgbEnabled());
		body.setText(nodeSettings.body());
		// getResponseMapper throws if the stored identifier matches no mapper, which aborts
		// loading the dialog.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Setting the checkboxes in code fires no action events, so the editors' enabled state is
		// refreshed here once all values are in place.
		updateComponents();
	}
}
