/*
 * Builds the Swing options tab for the aggregated SMTP report node. It has one row each for start
 * date, end date, days and tag, plus a result format combo. Each parameter row has a clickable
 * label, an enable checkbox and a value field, and updateComponents greys out any field whose
 * checkbox is off. loadSettingsFrom fills the widgets from a settings object. saveSettingsTo
 * copies them back, validates, and only then writes.
 */
package com.bratavan.nodes.brevo.v3.operation.getaggregatedsmtpreport;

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

@SuppressWarnings("restriction")
class GetAggregatedSmtpReportNodeDialog extends NodeDialogPane {

  /**
   * Serves as a buffer between the widgets and the stored settings, so the dialog reuses that
   * class's validation and key handling instead of writing keys itself.
   */
  private final GetAggregatedSmtpReportNodeSettings nodeSettings = new GetAggregatedSmtpReportNodeSettings();
  
	/**
	 * Each optional parameter has a value widget and a checkbox that decides whether the value is
	 * used.
	 */
	private JTextField startDate;
	private JCheckBox startDateEnabled;

	private JTextField endDate;
	private JCheckBox endDateEnabled;

	private JSpinner days;
	private JCheckBox daysEnabled;
	
	private JTextField tag;
	private JCheckBox tagEnabled;
	
	/**
	 * The combo holds the mapper objects themselves, and ResponseMapper.ListCellRenderer controls
	 * how they are shown.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	GetAggregatedSmtpReportNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// The 10-pixel empty border pads the whole grid away from the tab edges.
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		{
			// Start Date

			c.gridy = 0;
			// Every row uses three columns: a right-aligned label in column 0, the checkbox in
			// column 1 and a stretching value field in column 2.
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton startDateLabel = new LabelButton("Start Date:");
			panel.add(startDateLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			startDateEnabled = new JCheckBox();
			startDateEnabled.addActionListener(e -> updateComponents());
			// Clicking the label toggles the checkbox. setSelected does not fire the checkbox's
			// action listener, so updateComponents is called here as well.
			startDateLabel.addActionListener(e -> {
				startDateEnabled.setSelected(!startDateEnabled.isSelected());
				updateComponents();
			});
			panel.add(startDateEnabled, c);

			c.gridx++;
			// Only the value column gets weight, so it takes all extra width when the dialog is
			// resized.
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			startDate = new JTextField(30);
			panel.add(startDate, c);
		}

		{
			// End Date

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton endDateLabel = new LabelButton("End Date:");
			panel.add(endDateLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			endDateEnabled = new JCheckBox();
			endDateEnabled.addActionListener(e -> updateComponents());
			endDateLabel.addActionListener(e -> {
				endDateEnabled.setSelected(!endDateEnabled.isSelected());
				updateComponents();
			});
			panel.add(endDateEnabled, c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			endDate = new JTextField(30);
			panel.add(endDate, c);
		}

		{
			// Days

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton daysLabel = new LabelButton("Days:");
			panel.add(daysLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			daysEnabled = new JCheckBox();
			daysEnabled.addActionListener(e -> updateComponents());
			daysLabel.addActionListener(e -> {
				daysEnabled.setSelected(!daysEnabled.isSelected());
				updateComponents();
			});
			panel.add(daysEnabled, c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The spinner's start value and bounds come from the settings constants, and it steps
			// by 1.
			days = new JSpinner(new SpinnerNumberModel(
			    GetAggregatedSmtpReportNodeSettings.DAYS_DEFAULT_VALUE, GetAggregatedSmtpReportNodeSettings.DAYS_MINIMUM_VALUE, GetAggregatedSmtpReportNodeSettings.DAYS_MAXIMUM_VALUE, Integer.valueOf(1)));
			panel.add(days, c);
		}
		
		{
			// Tag

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton tagLabel = new LabelButton("Tag:");
			panel.add(tagLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			tagEnabled = new JCheckBox();
			tagEnabled.addActionListener(e -> updateComponents());
			tagLabel.addActionListener(e -> {
				tagEnabled.setSelected(!tagEnabled.isSelected());
				updateComponents();
			});
			panel.add(tagEnabled, c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			tag = new JTextField(30);
			panel.add(tag, c);
		}

		{
			// Result Format

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panel.add(new LabelButton("Result Format:"), c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// The result format has no enable flag, so an empty label fills the checkbox column to
			// keep the combo aligned with the fields above it.
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			resultFormat = new JComboBox<>(GetAggregatedSmtpReportNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
		}

		c.gridy++;

		return panel;
	}

	/**
	 * The result format combo is left out, so it stays enabled whatever the checkboxes say.
	 */
	private void updateComponents() {
	  startDate.setEnabled(startDateEnabled.isSelected());
	  endDate.setEnabled(endDateEnabled.isSelected());
	  days.setEnabled(daysEnabled.isSelected());
	  tag.setEnabled(tagEnabled.isSelected());
	}

	/**
	 * Widgets are copied into nodeSettings and validated before anything is written. A validation
	 * failure throws InvalidSettingsException, so nothing is saved.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
	  nodeSettings.startDate(startDate.getText());
	  nodeSettings.startDateEnabled(startDateEnabled.isSelected());
	  nodeSettings.endDate(endDate.getText());
	  nodeSettings.endDateEnabled(endDateEnabled.isSelected());
	  // The cast holds because the spinner model was built with Integer values.
	  nodeSettings.days(((Integer) days.getValue()).intValue());
	  nodeSettings.daysEnabled(daysEnabled.isSelected());
	  nodeSettings.tag(tag.getText());
	  nodeSettings.tagEnabled(tagEnabled.isSelected());
	  nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
	  nodeSettings.validateSettings();
	  nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
	  nodeSettings.loadSettingsFrom(settings);
	  startDate.setText(nodeSettings.startDate());
	  startDateEnabled.setSelected(nodeSettings.startDateEnabled());
	  endDate.setText(nodeSettings.endDate());
	  endDateEnabled.setSelected(nodeSettings.endDateEnabled());
	  days.setValue(nodeSettings.days());
	  daysEnabled.setSelected(nodeSettings.daysEnabled());
	  tag.setText(nodeSettings.tag());
	  tagEnabled.setSelected(nodeSettings.tagEnabled());
	  // Selection works by object, because the combo's items are the MAPPERS entries and
	  // getResponseMapper returns one of them.
	  resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
	  updateComponents();
	}
}
