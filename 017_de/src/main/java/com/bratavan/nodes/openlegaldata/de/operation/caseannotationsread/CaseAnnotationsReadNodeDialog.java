/*
 * Swing options dialog for a node that reads one case annotation by numeric id: it edits the id,
 * the requested response type and the result format. Opening the dialog loads stored settings into
 * a private settings object, copies them into the widgets, then filters the format list for the
 * chosen response type. Saving copies widget values back, validates them and writes them out.
 * Changing the response type rebuilds the format list from the mappers whose supportsResponseType
 * accepts the new type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsread;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CaseAnnotationsReadNodeDialog extends NodeDialogPane {

	/**
	 * Working copy only; it is refilled from the stored settings on each load and from the widgets
	 * on each save.
	 */
	private final CaseAnnotationsReadNodeSettings nodeSettings = new CaseAnnotationsReadNodeSettings();
	private JSpinner id;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	CaseAnnotationsReadNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty filler in the middle column keeps each row in the same three-column grid, so the
		// input always sits at gridx 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Min and max are null, so the spinner is unbounded in both directions; each arrow press
		// steps the id by 1.
		id = new JSpinner(new SpinnerNumberModel(CaseAnnotationsReadNodeSettings.ID_DEFAULT_VALUE, CaseAnnotationsReadNodeSettings.ID_MINIMUM_VALUE, CaseAnnotationsReadNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(id, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);
		c.gridx++;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<>(CaseAnnotationsReadNodeSettings.RESPONSE_TYPE_VALUES);
		// Each selection change refilters the format list, so it only offers mappers that handle
		// the chosen type.
		responseType.addActionListener(e -> updateComponents());
		panel.add(responseType, c);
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
		resultFormat = new JComboBox<>(CaseAnnotationsReadNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		// Remembered because removeAllItems clears the selection.
		Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : CaseAnnotationsReadNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		// On a non-editable combo box this only takes effect if the old mapper is still listed;
		// otherwise the first re-added mapper stays selected.
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner model was built from Integer values, so the cast holds.
		nodeSettings.id((Integer) id.getValue());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validating before writing makes an empty format abort the save with
		// InvalidSettingsException, and nothing is stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setValue(nodeSettings.id());
		responseType.setSelectedItem(nodeSettings.responseType());
		// The format is selected before filtering so that updateComponents sees it as the previous
		// selection and keeps it if the loaded response type supports it.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
