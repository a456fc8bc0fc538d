/*
 * Builds the node's settings dialog as a single "Options" tab with four rows: an attribute
 * category combo box, an attribute name field, a JSON body editor and a result format combo box. A
 * private settings object sits between the widgets and the stored node settings. loadSettingsFrom
 * fills that object first and then copies its values into the widgets. saveSettingsTo copies the
 * widget values back, validates them and only then writes, so invalid input stops the save with an
 * InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.updateattribute;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
 * <p>Dialog with a single "Options" tab holding one labelled row per setting.</p>
 */
class UpdateAttributeNodeDialog extends NodeDialogPane {

	/**
	 * Used only by this dialog as a buffer between widgets and NodeSettings; the node model keeps
	 * its own separate instance.
	 */
	private final UpdateAttributeNodeSettings nodeSettings = new UpdateAttributeNodeSettings();

	private JComboBox<String> attributeCategory;
	private JTextField attributeName;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateAttributeNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every row, so each row resets gridx, weightx, fill
		// and anchor that the previous row's input column left stretched and west-anchored;
		// skipping a reset would stretch the next label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new java.awt.Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton attributeCategoryLabel = new LabelButton("Attribute Category:");
		panel.add(attributeCategoryLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so every input lands in column 2 and the inputs
		// line up.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo offers exactly the category values that the settings define, in the same
		// order, with the first as default.
		attributeCategory = new JComboBox<String>(UpdateAttributeNodeSettings.ATTRIBUTE_CATEGORY_VALUES);
		panel.add(attributeCategory, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton attributeNameLabel = new LabelButton("Attribute Name:");
		panel.add(attributeNameLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		attributeName = new JTextField(30);
		panel.add(attributeName, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// JSON highlighting and folding help with editing; the text itself is checked against the
		// schema only when saving.
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // Without a preferred size the editor would collapse to a few rows in the GridBagLayout.
        body.setPreferredSize(new Dimension(400, 300));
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
		// The combo holds the mapper objects themselves, and the renderer decides how each is
		// shown.
		resultFormat = new JComboBox<>(UpdateAttributeNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The cast holds because the combo was built from a String array.
		nodeSettings.attributeCategory((String) attributeCategory.getSelectedItem());
		nodeSettings.attributeName(attributeName.getText());
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier is stored; getResponseMapper later finds the mapper again
		// by matching this identifier.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so a bad value throws here and nothing reaches the
		// stored settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		attributeCategory.setSelectedItem(nodeSettings.attributeCategory());
		attributeName.setText(nodeSettings.attributeName());
		body.getTextArea().setText(nodeSettings.body());
		// The identifier is resolved to one of the MAPPERS instances that the combo holds; an
		// identifier not in MAPPERS makes getResponseMapper throw NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
