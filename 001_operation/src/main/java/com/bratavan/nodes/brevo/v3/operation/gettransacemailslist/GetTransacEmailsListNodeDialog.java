/*
 * Builds the node's single Options tab and copies values between its Swing controls and a settings
 * object. Each optional query filter gets one row holding a label, an enable checkbox and an
 * input. Both the checkbox and the label switch whether that input can be edited, through
 * updateComponents. loadSettingsFrom fills the controls from the stored settings and then syncs
 * which inputs are editable. saveSettingsTo copies every control back into the same settings
 * object, validates it and writes it out. Values in unticked rows are still saved, so they come
 * back when the box is ticked again.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailslist;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * One settings instance lives as long as the dialog and serves as the staging area in both
 * directions. Every load overwrites it, and every save refills it from the controls before
 * writing.
 */
class GetTransacEmailsListNodeDialog extends NodeDialogPane {

	private final GetTransacEmailsListNodeSettings nodeSettings = new GetTransacEmailsListNodeSettings();

	/**
	 * Each input below is paired with the checkbox that follows it. The checkbox decides whether
	 * the input is editable here and whether the model sends that value as a query parameter.
	 */
	private JTextField email;

	private JCheckBox emailEnabled;

	private JSpinner templateId;

	private JCheckBox templateIdEnabled;

	private JTextField messageId;

	private JCheckBox messageIdEnabled;

	private JTextField startDate;

	private JCheckBox startDateEnabled;

	private JTextField endDate;

	private JCheckBox endDateEnabled;

	private JComboBox<String> sort;

	private JCheckBox sortEnabled;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JSpinner offset;

	private JCheckBox offsetEnabled;

	/**
	 * This is the one control without an enable checkbox, so a format is always chosen. It is
	 * stored as the mapper's identifier string rather than as the mapper.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	GetTransacEmailsListNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The single constraints object is mutated and reused for every cell. GridBagLayout copies
		// it on add, which is why each row must reset gridx, weightx, fill and anchor instead of
		// relying on what the previous row left behind.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// Column 0 holds the right-aligned label and column 1 the checkbox. Column 2 holds the
		// input, and only it gets weightx 1, so it takes all extra horizontal space.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton emailLabel = new LabelButton("Email:");
		panel.add(emailLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.emailEnabled = new JCheckBox();
		// A click on the checkbox has already flipped its state before this listener runs, so only
		// the enabled states need refreshing.
		emailEnabled.addActionListener((e) -> updateComponents());
		// setSelected fires no action event. The label's handler therefore has to flip the box and
		// then call updateComponents itself, or the input would not follow the new state.
		emailLabel.addActionListener((e) -> {
			emailEnabled.setSelected(!emailEnabled.isSelected());
			updateComponents();
		});
		panel.add(emailEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.email = new JTextField(30);
		panel.add(email, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton templateIdLabel = new LabelButton("Template Id:");
		panel.add(templateIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.templateIdEnabled = new JCheckBox();
		templateIdEnabled.addActionListener((e) -> updateComponents());
		templateIdLabel.addActionListener((e) -> {
			templateIdEnabled.setSelected(!templateIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(templateIdEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Starting value, minimum and maximum come from the settings class, and the step is 1.
		// This keeps the arrows and committed edits inside the same bounds the settings define.
		this.templateId = new JSpinner(new SpinnerNumberModel(GetTransacEmailsListNodeSettings.TEMPLATE_ID_DEFAULT_VALUE,
				GetTransacEmailsListNodeSettings.TEMPLATE_ID_MINIMUM_VALUE,
				GetTransacEmailsListNodeSettings.TEMPLATE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(templateId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton messageIdLabel = new LabelButton("Message Id:");
		panel.add(messageIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.messageIdEnabled = new JCheckBox();
		messageIdEnabled.addActionListener((e) -> updateComponents());
		messageIdLabel.addActionListener((e) -> {
			messageIdEnabled.setSelected(!messageIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(messageIdEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.messageId = new JTextField(30);
		panel.add(messageId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton startDateLabel = new LabelButton("Start Date:");
		panel.add(startDateLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.startDateEnabled = new JCheckBox();
		startDateEnabled.addActionListener((e) -> updateComponents());
		startDateLabel.addActionListener((e) -> {
			startDateEnabled.setSelected(!startDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(startDateEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.startDate = new JTextField(30);
		panel.add(startDate, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton endDateLabel = new LabelButton("End Date:");
		panel.add(endDateLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.endDateEnabled = new JCheckBox();
		endDateEnabled.addActionListener((e) -> updateComponents());
		endDateLabel.addActionListener((e) -> {
			endDateEnabled.setSelected(!endDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(endDateEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.endDate = new JTextField(30);
		panel.add(endDate, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.sortEnabled = new JCheckBox();
		sortEnabled.addActionListener((e) -> updateComponents());
		sortLabel.addActionListener((e) -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices are the fixed SORT_VALUES array. The combo is not made editable, so only one
		// of those strings can be selected and saved.
		this.sort = new JComboBox<>(GetTransacEmailsListNodeSettings.SORT_VALUES);
		panel.add(sort, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.limitEnabled = new JCheckBox();
		limitEnabled.addActionListener((e) -> updateComponents());
		limitLabel.addActionListener((e) -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.limit = new JSpinner(new SpinnerNumberModel(GetTransacEmailsListNodeSettings.LIMIT_DEFAULT_VALUE,
				GetTransacEmailsListNodeSettings.LIMIT_MINIMUM_VALUE,
				GetTransacEmailsListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener((e) -> updateComponents());
		offsetLabel.addActionListener((e) -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.offset = new JSpinner(new SpinnerNumberModel(GetTransacEmailsListNodeSettings.OFFSET_DEFAULT_VALUE,
				GetTransacEmailsListNodeSettings.OFFSET_MINIMUM_VALUE,
				GetTransacEmailsListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty placeholder fills the checkbox column, so the format combo lines up in column 2
		// under the other inputs.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.resultFormat = new JComboBox<>(GetTransacEmailsListNodeSettings.MAPPERS);
		// The custom renderer controls how each ResponseMapper entry is shown in the list, in
		// place of the default toString text.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	/**
	 * Only editability changes here. The values stay in their inputs and are still written by
	 * saveSettingsTo, so unticking a filter does not lose what was typed.
	 */
	private void updateComponents() {
		this.email.setEnabled(this.emailEnabled.isSelected());
		this.templateId.setEnabled(this.templateIdEnabled.isSelected());
		this.messageId.setEnabled(this.messageIdEnabled.isSelected());
		this.startDate.setEnabled(this.startDateEnabled.isSelected());
		this.endDate.setEnabled(this.endDateEnabled.isSelected());
		this.sort.setEnabled(this.sortEnabled.isSelected());
		this.limit.setEnabled(this.limitEnabled.isSelected());
		this.offset.setEnabled(this.offsetEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.email(this.email.getText());
		this.nodeSettings.emailEnabled(this.emailEnabled.isSelected());
		// getValue returns an Object. The int cast unboxes it, so it relies on the spinner model
		// holding Integer values.
		this.nodeSettings.templateId((int) this.templateId.getValue());
		this.nodeSettings.templateIdEnabled(this.templateIdEnabled.isSelected());
		this.nodeSettings.messageId(this.messageId.getText());
		this.nodeSettings.messageIdEnabled(this.messageIdEnabled.isSelected());
		this.nodeSettings.startDate(this.startDate.getText());
		this.nodeSettings.startDateEnabled(this.startDateEnabled.isSelected());
		this.nodeSettings.endDate(this.endDate.getText());
		this.nodeSettings.endDateEnabled(this.endDateEnabled.isSelected());
		this.nodeSettings.sort((String) this.sort.getSelectedItem());
		this.nodeSettings.sortEnabled(this.sortEnabled.isSelected());
		this.nodeSettings.limit((int) this.limit.getValue());
		this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
		this.nodeSettings.offset((int) this.offset.getValue());
		this.nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
		// The selected mapper is turned into its identifier for storage. Loading goes the other
		// way through getResponseMapper.
		this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// The stored settings are loaded into the shared object first, and each control is then
		// set from that object's getters.
		this.nodeSettings.loadSettingsFrom(settings);
		this.email.setText(this.nodeSettings.email());
		this.emailEnabled.setSelected(this.nodeSettings.emailEnabled());
		this.templateId.setValue(this.nodeSettings.templateId());
		this.templateIdEnabled.setSelected(this.nodeSettings.templateIdEnabled());
		this.messageId.setText(this.nodeSettings.messageId());
		this.messageIdEnabled.setSelected(this.nodeSettings.messageIdEnabled());
		this.startDate.setText(this.nodeSettings.startDate());
		this.startDateEnabled.setSelected(this.nodeSettings.startDateEnabled());
		this.endDate.setText(this.nodeSettings.endDate());
		this.endDateEnabled.setSelected(this.nodeSettings.endDateEnabled());
		// For this non-editable combo, a stored string that is not among SORT_VALUES leaves the
		// current selection unchanged.
		this.sort.setSelectedItem(this.nodeSettings.sort());
		this.sortEnabled.setSelected(this.nodeSettings.sortEnabled());
		this.limit.setValue(this.nodeSettings.limit());
		this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
		this.offset.setValue(this.nodeSettings.offset());
		this.offsetEnabled.setSelected(this.nodeSettings.offsetEnabled());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// This call must come last. The setSelected calls above fire no action events, so without
		// it the inputs would keep the enabled state they had before the load.
		updateComponents();
	}
}
