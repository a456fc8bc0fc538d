/*
 * Builds the node's configuration dialog: one Options tab with an Id text field, a response type
 * drop-down and a result format drop-down. Loading copies the stored settings into a private
 * settings object and from there into the widgets. Saving runs the other way and validates before
 * writing. Changing the response type refills the result format list with only the mappers that
 * support that type, so the two choices stay consistent.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "CasesSearchRead" Node.
 * 
 */
class CasesSearchReadNodeDialog extends NodeDialogPane {

	/**
	 * Working copy reused on every load and save; between those calls the user's edits live only
	 * in the widgets.
	 */
	private final CasesSearchReadNodeSettings nodeSettings;

	private JTextField id;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node.
	 */
	CasesSearchReadNodeDialog() {
		nodeSettings = new CasesSearchReadNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row is a three-column grid: a right-aligned label, an empty label as a spacer column,
	 * and the input stretched horizontally with weightx 1; gridy moves down once per row.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);
		c.gridx++;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<>(CasesSearchReadNodeSettings.RESPONSE_TYPE_VALUES);
		// Refilters the result formats on every response type change, including the change made
		// programmatically while loading.
		responseType.addActionListener(e -> {
			updateComponents();
		});
		panel.add(responseType, c);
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
		resultFormat = new JComboBox<>(CasesSearchReadNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Rebuilds the list from MAPPERS in declared order, keeping only mappers that accept the
	 * selected type, then tries to restore the earlier choice; a non-editable combo box ignores an
	 * item it no longer holds, so the first added mapper stays selected.
	 */
	private void updateComponents() {
		Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : CasesSearchReadNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// Stores the mapper's identifier string; the model resolves it back to a mapper through
		// getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty Id stops the save with its message.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		// Selecting the type fires the listener, which filters the formats; the closing
		// updateComponents call filters again after the stored mapper is chosen and keeps it if it
		// still fits.
		responseType.setSelectedItem(nodeSettings.responseType());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
