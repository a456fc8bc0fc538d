/*
 * Lets the user edit the email and result format for the revoke request and moves those values
 * between the Swing widgets and the stored node settings. The constructor builds a single
 * "Options" tab with a two-row grid: an email text field and a result-format combo box. When
 * settings are loaded, the stored values are read into a private settings object and then copied
 * into the widgets. On save, the widget values are written into that object, validated, and only
 * then written out, so an invalid entry is rejected before anything is stored.
 */
package com.bratavan.nodes.brevo.v3.operation.putrevokeuserpermission;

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

class PutRevokeUserPermissionNodeDialog extends NodeDialogPane {

	/**
	 * Private buffer between the widgets and the KNIME settings objects, separate from the
	 * instance the node model keeps.
	 */
	private final PutRevokeUserPermissionNodeSettings nodeSettings = new PutRevokeUserPermissionNodeSettings();

	private JTextField email;

	private JComboBox<ResponseMapper> resultFormat;

	PutRevokeUserPermissionNodeDialog() {
		super();
		addTab("Options", this.createOptionsPanel());
	}

	/**
	 * Each row has three columns: an east-anchored label with no extra width, an empty spacer
	 * label, then the input, which gets weightx 1.0 and horizontal fill so it takes all spare
	 * width. One constraints object is reused for every add, because GridBagLayout copies the
	 * constraints when a component is added; this is why every field that differs must be set
	 * again before each add.
	 */
	private Component createOptionsPanel() {

		final JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);

		int row = 0;
		int column = 0;

		constraints.gridy = row;
		constraints.gridx = column;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		final LabelButton emailLabel = new LabelButton("Email:");
		optionsPanel.add(emailLabel, constraints);

		column++;
		constraints.gridx = column;

		constraints.anchor = GridBagConstraints.WEST;

		optionsPanel.add(new JLabel(""), constraints);

		column++;
		constraints.gridx = column;

		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		email = new JTextField(30);
		optionsPanel.add(email, constraints);

		// Moves to the next row and resets the column, weight, fill and anchor so the second row
		// starts like the first.
		row++;
		column = 0;

		constraints.gridy = row;
		constraints.gridx = column;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		optionsPanel.add(new LabelButton("Result Format:"), constraints);

		column++;
		constraints.gridx = column;

		constraints.anchor = GridBagConstraints.WEST;

		optionsPanel.add(new JLabel(""), constraints);

		column++;
		constraints.gridx = column;

		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// The choices come straight from the settings' MAPPERS array, which holds one mapper, so
		// the combo box has a single entry.
		resultFormat = new JComboBox<>( PutRevokeUserPermissionNodeSettings.MAPPERS );
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		optionsPanel.add(resultFormat, constraints);

		row++;
		column = 0;

		return optionsPanel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The selected item is cast to ResponseMapper and only its identifier is stored.
		nodeSettings.email(email.getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing means an empty email raises InvalidSettingsException and
		// nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		email.setText(nodeSettings.email());
		// The stored identifier is resolved back to a mapper object so that setSelectedItem can
		// match an entry in the combo box.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
