/*
 * Builds the Swing options tab for the partial-update node and moves values between its widgets
 * and a LawsPartialUpdateNodeSettings instance. The panel has four rows, and each row has a label,
 * an empty spacer and an input in a three-column GridBagLayout. Saving copies the widget values
 * into the settings, validates them and then writes them. Loading reads the settings into the
 * widgets and then filters the result formats by the chosen response type. Changing the response
 * type re-filters the result-format list and keeps the earlier choice where the new type still
 * supports it.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawspartialupdate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "LawsPartialUpdate" node.
 */
class LawsPartialUpdateNodeDialog extends NodeDialogPane {
	/**
	 * Buffer between the widgets and the stored settings, reused for every load and save, so its
	 * fields keep the last loaded or saved values until overwritten.
	 */
	private final LawsPartialUpdateNodeSettings nodeSettings = new LawsPartialUpdateNodeSettings();

	private JSpinner id;
	private RTextScrollPane body;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	LawsPartialUpdateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is mutated and reused for every cell, so each property that
		// differs between cells is set again before each add; GridBagLayout copies the constraints
		// at add time, so later changes do not affect components already added.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so that every input lands in column 2 and the
		// rows line up.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Null minimum and maximum leave the spinner unbounded; it starts at 0 and steps by 1.
		this.id = new JSpinner(new SpinnerNumberModel(LawsPartialUpdateNodeSettings.ID_DEFAULT_VALUE,
				LawsPartialUpdateNodeSettings.ID_MINIMUM_VALUE, LawsPartialUpdateNodeSettings.ID_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(this.id, c);

		c.gridy++;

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
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle("text/json");
		textArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(textArea);
		// Horizontal fill only stretches the width, so the editor's height comes from this 400x300
		// preferred size.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);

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
		this.responseType = new JComboBox<>(LawsPartialUpdateNodeSettings.RESPONSE_TYPE_VALUES);
		// Each selection change re-filters the result-format list to the mappers that support the
		// new type.
		responseType.addActionListener(e -> updateComponents());
		panel.add(this.responseType, c);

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
		// At first every mapper is listed, unfiltered, until updateComponents runs.
		this.resultFormat = new JComboBox<>(LawsPartialUpdateNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Rebuilds the format list from MAPPERS, keeping only mappers whose supportsResponseType
	 * accepts the selected type, then tries to restore the prior choice. If that choice is no
	 * longer listed, setSelectedItem on a non-editable combo box ignores it, and the first mapper
	 * added stays selected.
	 */
	private void updateComponents() {
		final Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (final ResponseMapper mapper : LawsPartialUpdateNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The cast relies on the SpinnerNumberModel built with Integer values.
		nodeSettings.id((((Integer) this.id.getValue()).intValue()));
		nodeSettings.body((this.body.getTextArea().getText()));
		nodeSettings.responseType(((String) this.responseType.getSelectedItem()));
		// Only the mapper's identifier is stored; the model later resolves it back to a mapper
		// through getResponseMapper.
		nodeSettings.resultFormat((((ResponseMapper) this.resultFormat.getSelectedItem()).identifier()));
		// Validation runs before writing, so an InvalidSettingsException aborts the save and
		// nothing reaches the settings object.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		this.id.setValue(nodeSettings.id());
		this.body.getTextArea().setText(nodeSettings.body());
		this.responseType.setSelectedItem(nodeSettings.responseType());
		// The result format is selected before updateComponents so that the filter treats it as
		// the previous selection and restores it once the list is rebuilt.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
