/*
 * Builds the single Options tab where a user enters the organization and project identifiers, an
 * optional query and the result format, and moves those values to and from stored node settings.
 * Loading copies stored values into the widgets and then refreshes whether the query field can be
 * edited. Saving copies widget values into a private settings holder, validates them and only then
 * writes them out, so a blank required field blocks saving.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsusers;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "ListAProjectsUsers" Node.
 */
class ListAProjectsUsersNodeDialog extends NodeDialogPane {

	/**
	 * Private holder that only carries values between the widgets and the settings objects the
	 * framework passes in; it is a separate instance from the model's.
	 */
	private final ListAProjectsUsersNodeSettings nodeSettings = new ListAProjectsUsersNodeSettings();
				
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JTextField query;
	private JCheckBox queryEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	ListAProjectsUsersNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays the widgets out in four rows of three columns: a right-aligned label, then a middle
	 * slot, then a field that takes all spare width (weightx 1, horizontal fill). The middle slot
	 * holds the query's enable checkbox, and other rows fill it with an empty label so the columns
	 * stay aligned.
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
		final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton queryLabel = new LabelButton("Query:");
		panel.add(queryLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The query row is the only optional one, and its checkbox decides whether the query is
		// sent. Clicking the label also flips the checkbox, so the label works as a larger toggle
		// target.
		queryEnabled = new JCheckBox();
		queryEnabled.addActionListener(e -> updateComponents());
		queryLabel.addActionListener(e -> {
			queryEnabled.setSelected(!queryEnabled.isSelected());
			updateComponents();
		});
		panel.add(queryEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		query = new JTextField(30);
		panel.add(query, c);
		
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
		// Choices come from the shared mapper list, so the first entry, the table-producing
		// mapper, is the default; the renderer decides the text each mapper shows.
		resultFormat = new JComboBox<>(ListAProjectsUsersNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		return panel;
	}
	
	/**
	 * Keeps the query field editable only while its checkbox is ticked; its text is kept and saved
	 * even while it is disabled.
	 */
	private void updateComponents() {
		query.setEnabled(queryEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Query text is saved whatever the checkbox state, so unticking and then re-ticking
		// restores the earlier query.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty organization or project raises
		// InvalidSettingsException and incomplete settings are not stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		// The mapper is looked up by its stored identifier, and the result is the same instance
		// held in the combo box, so the matching entry becomes selected.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected on the checkbox does not fire its action listener, so the
		// query field would otherwise keep its old enabled state.
		updateComponents();
	}
}
