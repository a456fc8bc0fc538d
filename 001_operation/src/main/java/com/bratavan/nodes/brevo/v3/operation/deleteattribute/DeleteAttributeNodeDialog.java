/*
 * Builds the node's single "Options" tab with three rows: an attribute category combo box, an
 * attribute name text field and a result format combo box. The dialog never writes components to
 * node settings directly. On save it copies the component values into a
 * DeleteAttributeNodeSettings instance, validates it and only then writes it out. On load it reads
 * the settings into that instance first and then pushes the values back into the components.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteattribute;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class DeleteAttributeNodeDialog extends NodeDialogPane {

	/**
	 * Intermediate holder between the Swing components and the framework settings; its defaults
	 * apply when the loaded settings lack a key.
	 */
	private final DeleteAttributeNodeSettings nodeSettings = new DeleteAttributeNodeSettings();

	private JComboBox<String> attributeCategory;

	private JTextField attributeName;

	private JComboBox<ResponseMapper> resultFormat;

	DeleteAttributeNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row uses three grid columns: a label anchored east at gridx 0 that does not grow,
		// an empty JLabel spacer at gridx 1, and the input at gridx 2 with weightx 1.0 and
		// horizontal fill, so the input takes all extra width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton attributeCategoryLabel = new LabelButton("Attribute Category:");
		panel.add(attributeCategoryLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers the fixed category values in array order; the first one, "normal", is also the
		// settings default.
		attributeCategory = new JComboBox<>(DeleteAttributeNodeSettings.ATTRIBUTE_CATEGORY_VALUES);
		panel.add(attributeCategory, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton attributeNameLabel = new LabelButton("Attribute Name:");
		panel.add(attributeNameLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// 30 only sets the preferred width in columns; it does not limit the text length.
		attributeName = new JTextField(30);
		panel.add(attributeName, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(DeleteAttributeNodeSettings.MAPPERS);
		// Lets the list display mappers through ResponseMapper's own renderer instead of the
		// default toString-based rendering.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Copy every field first, then validate. An empty attribute name makes validateSettings
		// throw InvalidSettingsException, so nothing is written to settings.
		nodeSettings.attributeCategory((String) attributeCategory.getSelectedItem());
		nodeSettings.attributeName(attributeName.getText());
		// Only the mapper's identifier string is stored; getResponseMapper resolves it back to the
		// object on load.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Missing keys fall back to the defaults in DeleteAttributeNodeSettings.loadSettingsFrom
		// before any component is touched.
		nodeSettings.loadSettingsFrom(settings);
		// A non-editable JComboBox ignores setSelectedItem for a value that is not in its list, so
		// an unknown stored category leaves the previous selection unchanged.
		attributeCategory.setSelectedItem(nodeSettings.attributeCategory());
		attributeName.setText(nodeSettings.attributeName());
		// getResponseMapper throws NoSuchElementException when the stored identifier matches no
		// entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
