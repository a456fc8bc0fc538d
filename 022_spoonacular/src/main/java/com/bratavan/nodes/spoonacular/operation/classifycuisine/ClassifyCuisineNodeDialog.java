/*
 * Builds the node's Swing options tab and moves values between its widgets and a
 * ClassifyCuisineNodeSettings instance. loadSettingsFrom copies the stored settings into the
 * widgets and then syncs which widgets are enabled. saveSettingsTo copies the widget values back,
 * validates them and writes them out. The content type combo box can only be edited while its
 * check box is ticked, and updateComponents keeps the two in step after every load and every
 * toggle.
 */
package com.bratavan.nodes.spoonacular.operation.classifycuisine;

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

class ClassifyCuisineNodeDialog extends NodeDialogPane {

	/**
	 * This object passes values between the widgets and the stored settings, and each save or load
	 * overwrites all four of its values.
	 */
	private final ClassifyCuisineNodeSettings nodeSettings;

	private JComboBox<String> contentType;
	private JCheckBox          contentTypeEnabled;
	private JTextField          body;
	private JComboBox<ResponseMapper> resultFormat;

	ClassifyCuisineNodeDialog() {
		this.nodeSettings = new ClassifyCuisineNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is changed and reused for every cell. Each row resets gridx,
		// weightx, fill and anchor so that values from the previous row's last column do not carry
		// over into its label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton contentTypeLabel = new LabelButton("Content Type:");
		panel.add(contentTypeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		contentTypeEnabled = new JCheckBox();
		contentTypeEnabled.addActionListener(e -> updateComponents());
    // Clicking the label toggles the check box by hand. JCheckBox.setSelected does not fire action
    // listeners, so updateComponents has to be called here as well.
    contentTypeLabel.addActionListener(e -> {
      contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
      updateComponents();
    });

		panel.add(contentTypeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentType = new JComboBox(ClassifyCuisineNodeSettings.CONTENT_TYPE_VALUES);
		panel.add(contentType, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// This empty placeholder fills the check box column so the text field lines up with the
		// combo box above it.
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
		resultFormat = new JComboBox<>(ClassifyCuisineNodeSettings.MAPPERS);
		// The renderer decides how each ResponseMapper entry is shown in the drop-down.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		contentType.setEnabled(contentTypeEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.contentType((String) contentType.getSelectedItem());
		nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
		nodeSettings.body(body.getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so an empty result format throws
		// InvalidSettingsException and leaves the settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		contentType.setSelectedItem(nodeSettings.contentType());
		contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
		body.setText(nodeSettings.body());
		// The mapper is selected as an object. getResponseMapper throws NoSuchElementException
		// when the stored identifier matches no entry in MAPPERS, so loading stops here in that
		// case.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This disables the combo box when the loaded flag is false, because the setSelected call
		// above fires no action listener.
		updateComponents();
	}


}
