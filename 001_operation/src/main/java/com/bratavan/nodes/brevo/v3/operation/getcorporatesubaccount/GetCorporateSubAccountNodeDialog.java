/*
 * Builds the configuration dialog for the sub-account listing request: one Options tab with
 * spinners for offset and limit and a combo box of response mappers. The dialog keeps its own
 * settings object as a scratch buffer. loadSettingsFrom copies stored values into it and then into
 * the widgets. saveSettingsTo reads the widgets back into it, validates it and writes it out. The
 * spinner ranges and the combo entries come from static constants of the settings class, so
 * changing those constants changes what the dialog offers.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporatesubaccount;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetCorporateSubAccountNodeDialog extends NodeDialogPane {

	/**
	 * Acts only as a go-between for the framework settings and the widgets; the node model keeps a
	 * separate instance of its own.
	 */
	private final GetCorporateSubAccountNodeSettings nodeSettings = new GetCorporateSubAccountNodeSettings();

	private JSpinner offset;
	private JSpinner limit;

	private JComboBox<ResponseMapper> resultFormat;

	GetCorporateSubAccountNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding its label. Otherwise values left over from the previous row's
		// control would stretch or misalign the label.
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton offsetLabel = new LabelButton("Offset:");

		panel.add(offsetLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the middle column and keeps the control in the third column, where
		// weightx 1 lets it take up the extra width.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// SpinnerNumberModel treats the null minimum and maximum from the settings class as no
		// bound, so any int can be entered; each step changes the value by 1.
		offset = new JSpinner(new SpinnerNumberModel(GetCorporateSubAccountNodeSettings.OFFSET_DEFAULT_VALUE,
				GetCorporateSubAccountNodeSettings.OFFSET_MINIMUM_VALUE,
				GetCorporateSubAccountNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton limitLabel = new LabelButton("Limit:");

		panel.add(limitLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		limit = new JSpinner(new SpinnerNumberModel(GetCorporateSubAccountNodeSettings.LIMIT_DEFAULT_VALUE,
				GetCorporateSubAccountNodeSettings.LIMIT_MINIMUM_VALUE,
				GetCorporateSubAccountNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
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

		// getResponseMapper returns an element of this same MAPPERS array, so setSelectedItem in
		// loadSettingsFrom finds it among these entries.
		resultFormat = new JComboBox<>(GetCorporateSubAccountNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner models hold Integer values, so the cast unboxes them to int.
		nodeSettings.offset((int) offset.getValue());
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so a missing result format aborts the save
		// with InvalidSettingsException and leaves the settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		offset.setValue(nodeSettings.offset());
		limit.setValue(nodeSettings.limit());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
