/*
 * Builds the KNIME options dialog for the email event report operation. It has one Options tab
 * with a row per optional query parameter, and a final result-format chooser. Each row pairs a
 * clickable label, an on/off checkbox and an editor. loadSettingsFrom fills the shared
 * GetEmailEventReportNodeSettings instance from stored settings and copies it into the widgets.
 * saveSettingsTo goes the other way: it copies the widgets into that same instance, validates it,
 * then writes it out. updateComponents keeps each editor enabled only while its checkbox is
 * ticked, and every checkbox change, by click or through its label, goes through it.
 */
package com.bratavan.nodes.brevo.v3.operation.getemaileventreport;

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
 * Created by the node factory. The widget fields below exist only after createOptionsPanel has run
 * in the constructor.
 */
class GetEmailEventReportNodeDialog extends NodeDialogPane {
	
	/**
	 * The same instance is filled by every load and every save rather than rebuilt per call.
	 */
	private final GetEmailEventReportNodeSettings nodeSettings;
	
	/**
	 * Each parameter has a value widget and a matching ...Enabled checkbox. The checkbox decides
	 * whether the widget is editable, and its state is saved alongside the value.
	 */
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JTextField startDate;
	private JCheckBox startDateEnabled;
	private JTextField endDate;
	private JCheckBox endDateEnabled;
	private JSpinner days;
	private JCheckBox daysEnabled;
	private JTextField email;
	private JCheckBox emailEnabled;
	private JComboBox<String> event;
	private JCheckBox eventEnabled;
	private JTextField tags;
	private JCheckBox tagsEnabled;
	private JTextField messageId;
	private JCheckBox messageIdEnabled;
	private JSpinner templateId;
	private JCheckBox templateIdEnabled;
	private JComboBox<String> sort;
	private JCheckBox sortEnabled;
	/**
	 * The only parameter without an enable checkbox, so it is always editable. It is saved as the
	 * chosen mapper's identifier.
	 */
	private JComboBox<ResponseMapper> resultFormat;	

	GetEmailEventReportNodeDialog() {
		nodeSettings = new GetEmailEventReportNodeSettings();
		// createOptionsPanel assigns every widget field, so it must run here before any load or
		// save touches them.
		addTab("Options", createOptionsPanel());
	}	
	
	private Component createOptionsPanel() {
		
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));			
		
		// One constraints object is reused for every cell. Each row resets gridx, weightx, fill
		// and anchor, because values left from the previous cell would otherwise carry over.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;				
		
		// Column 0 holds the label: right-aligned and not stretched.
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		limitEnabled = new JCheckBox();
		// A click on the checkbox has already toggled it, so only updateComponents is needed.
		limitEnabled.addActionListener(e -> {
			updateComponents();
		});
		// Clicking the label flips the checkbox by hand. setSelected fires no ActionEvent, so
		// updateComponents must be called explicitly.
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		
		// Column 2 takes all extra width (weightx 1) and fills horizontally, so the editors line
		// up and widen with the dialog.
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		// The initial value, lower and upper bounds come from the settings class, with a step of
		// 1.
		limit = new JSpinner(new SpinnerNumberModel(
			GetEmailEventReportNodeSettings.LIMIT_DEFAULT_VALUE,
			GetEmailEventReportNodeSettings.LIMIT_MINIMUM_VALUE,
			GetEmailEventReportNodeSettings.LIMIT_MAXIMUM_VALUE,
			Integer.valueOf(1)));
		panel.add(limit, c);
		
		// Every following parameter row repeats this three-column pattern, changing only the
		// editor type.
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> {
			updateComponents();
		});
		offsetLabel.addActionListener(e -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		offset = new JSpinner(new SpinnerNumberModel(
			GetEmailEventReportNodeSettings.OFFSET_DEFAULT_VALUE,
			GetEmailEventReportNodeSettings.OFFSET_MINIMUM_VALUE,
			GetEmailEventReportNodeSettings.OFFSET_MAXIMUM_VALUE,
			Integer.valueOf(1)));
		panel.add(offset, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton startDateLabel = new LabelButton("Start Date:");
		panel.add(startDateLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		startDateEnabled = new JCheckBox();
		startDateEnabled.addActionListener(e -> {
			updateComponents();
		});
		startDateLabel.addActionListener(e -> {
			startDateEnabled.setSelected(!startDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(startDateEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		// Free text with a 30-column preferred width; nothing checks its content in this dialog.
		startDate = new JTextField(30);
		panel.add(startDate, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton endDateLabel = new LabelButton("End Date:");
		panel.add(endDateLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		endDateEnabled = new JCheckBox();
		endDateEnabled.addActionListener(e -> {
			updateComponents();
		});
		endDateLabel.addActionListener(e -> {
			endDateEnabled.setSelected(!endDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(endDateEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		endDate = new JTextField(30);
		panel.add(endDate, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton daysLabel = new LabelButton("Days:");
		panel.add(daysLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		daysEnabled = new JCheckBox();
		daysEnabled.addActionListener(e -> {
			updateComponents();
		});
		daysLabel.addActionListener(e -> {
			daysEnabled.setSelected(!daysEnabled.isSelected());
			updateComponents();
		});
		panel.add(daysEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		days = new JSpinner(new SpinnerNumberModel(
			GetEmailEventReportNodeSettings.DAYS_DEFAULT_VALUE,
			GetEmailEventReportNodeSettings.DAYS_MINIMUM_VALUE,
			GetEmailEventReportNodeSettings.DAYS_MAXIMUM_VALUE,
			Integer.valueOf(1)));
		panel.add(days, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton emailLabel = new LabelButton("Email:");
		panel.add(emailLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		emailEnabled = new JCheckBox();
		emailEnabled.addActionListener(e -> {
			updateComponents();
		});
		emailLabel.addActionListener(e -> {
			emailEnabled.setSelected(!emailEnabled.isSelected());
			updateComponents();
		});
		panel.add(emailEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		email = new JTextField(30);
		panel.add(email, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton eventLabel = new LabelButton("Event:");
		panel.add(eventLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		eventEnabled = new JCheckBox();
		eventEnabled.addActionListener(e -> {
			updateComponents();
		});
		eventLabel.addActionListener(e -> {
			eventEnabled.setSelected(!eventEnabled.isSelected());
			updateComponents();
		});
		panel.add(eventEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		// The choices come from the settings class. A stored value not among them cannot be shown
		// as selected (see loadSettingsFrom).
		event = new JComboBox<String>(GetEmailEventReportNodeSettings.EVENT_VALUES);
		panel.add(event, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton tagsLabel = new LabelButton("Tags:");
		panel.add(tagsLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		tagsEnabled = new JCheckBox();
		tagsEnabled.addActionListener(e -> {
			updateComponents();
		});
		tagsLabel.addActionListener(e -> {
			tagsEnabled.setSelected(!tagsEnabled.isSelected());
			updateComponents();
		});
		panel.add(tagsEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		tags = new JTextField(30);
		panel.add(tags, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton messageIdLabel = new LabelButton("Message Id:");
		panel.add(messageIdLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		messageIdEnabled = new JCheckBox();
		messageIdEnabled.addActionListener(e -> {
			updateComponents();
		});
		messageIdLabel.addActionListener(e -> {
			messageIdEnabled.setSelected(!messageIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(messageIdEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		messageId = new JTextField(30);
		panel.add(messageId, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton templateIdLabel = new LabelButton("Template Id:");
		panel.add(templateIdLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		templateIdEnabled = new JCheckBox();
		templateIdEnabled.addActionListener(e -> {
			updateComponents();
		});
		templateIdLabel.addActionListener(e -> {
			templateIdEnabled.setSelected(!templateIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(templateIdEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		templateId = new JSpinner(new SpinnerNumberModel(
			GetEmailEventReportNodeSettings.TEMPLATE_ID_DEFAULT_VALUE,
			GetEmailEventReportNodeSettings.TEMPLATE_ID_MINIMUM_VALUE,
			GetEmailEventReportNodeSettings.TEMPLATE_ID_MAXIMUM_VALUE,
			Integer.valueOf(1)));
		panel.add(templateId, c);
		
		c.gridy++;				
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		final LabelButton sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, c);		
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;				
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> {
			updateComponents();
		});
		sortLabel.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;						
		sort = new JComboBox<String>(GetEmailEventReportNodeSettings.SORT_VALUES);
		panel.add(sort, c);
		
		c.gridy++;		
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;						
		// This label gets no listener, since its row has no checkbox to toggle.
		panel.add(new LabelButton("Result Format:"), c);
				
		c.gridx++;		
		c.anchor = GridBagConstraints.WEST;				
		// An empty label occupies the checkbox column, so the combo box lands in column 2 like the
		// other editors.
		panel.add(new JLabel(""), c);
		
		c.gridx++;	
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;									
		resultFormat = new JComboBox<>(GetEmailEventReportNodeSettings.MAPPERS);
		// The renderer decides how each ResponseMapper entry is shown in the list.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);		
		
		c.gridy++;		
		
		return panel;
	}
	
	/**
	 * Syncs each editor's enabled state with its checkbox; resultFormat is left out because it has
	 * no checkbox. Disabling only blocks editing: the value stays and is still saved.
	 */
	private void updateComponents() {		
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		startDate.setEnabled(startDateEnabled.isSelected());
		endDate.setEnabled(endDateEnabled.isSelected());
		days.setEnabled(daysEnabled.isSelected());
		email.setEnabled(emailEnabled.isSelected());
		event.setEnabled(eventEnabled.isSelected());
		tags.setEnabled(tagsEnabled.isSelected());
		messageId.setEnabled(messageIdEnabled.isSelected());
		templateId.setEnabled(templateIdEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
	}
	
	/**
	 * Copies every widget into nodeSettings, including values of unticked rows, so those values
	 * survive the next reopen.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		
		// The (Integer) casts rely on the spinner models holding Integer values. The (String)
		// casts rely on the combo boxes holding the String arrays they were built from.
		nodeSettings.limit(((Integer)this.limit.getValue()));
		nodeSettings.limitEnabled(this.limitEnabled.isSelected());
		nodeSettings.offset(((Integer)this.offset.getValue()));
		nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
        nodeSettings.startDate(this.startDate.getText());
		nodeSettings.startDateEnabled(this.startDateEnabled.isSelected());
        nodeSettings.endDate(this.endDate.getText());
		nodeSettings.endDateEnabled(this.endDateEnabled.isSelected());
		nodeSettings.days(((Integer)this.days.getValue()));
		nodeSettings.daysEnabled(this.daysEnabled.isSelected());
        nodeSettings.email(this.email.getText());
		nodeSettings.emailEnabled(this.emailEnabled.isSelected());
        nodeSettings.event(((String)this.event.getSelectedItem()));
		nodeSettings.eventEnabled(this.eventEnabled.isSelected());
        nodeSettings.tags(this.tags.getText());
		nodeSettings.tagsEnabled(this.tagsEnabled.isSelected());
        nodeSettings.messageId(this.messageId.getText());
		nodeSettings.messageIdEnabled(this.messageIdEnabled.isSelected());
		nodeSettings.templateId(((Integer)this.templateId.getValue()));
		nodeSettings.templateIdEnabled(this.templateIdEnabled.isSelected());
        nodeSettings.sort(((String)this.sort.getSelectedItem()));
		nodeSettings.sortEnabled(this.sortEnabled.isSelected());
		// Only the mapper's identifier is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
		
        // Validation runs before writing, so an exception from it aborts the save before anything
        // reaches settings.
        nodeSettings.validateSettings();
        
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Fills nodeSettings from the stored settings first, then pushes each value into its widget.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		
        nodeSettings.loadSettingsFrom(settings);

        limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        startDate.setText(nodeSettings.startDate());
		startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
		endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        days.setValue(nodeSettings.days());
		daysEnabled.setSelected(nodeSettings.daysEnabled());
        email.setText(nodeSettings.email());
		emailEnabled.setSelected(nodeSettings.emailEnabled());
        // On a non-editable JComboBox, setSelectedItem ignores a value that is not in its list and
        // keeps the previous selection.
        event.setSelectedItem(nodeSettings.event());
		eventEnabled.setSelected(nodeSettings.eventEnabled());
        tags.setText(nodeSettings.tags());
		tagsEnabled.setSelected(nodeSettings.tagsEnabled());
        messageId.setText(nodeSettings.messageId());
		messageIdEnabled.setSelected(nodeSettings.messageIdEnabled());
		templateId.setValue(nodeSettings.templateId());
		templateIdEnabled.setSelected(nodeSettings.templateIdEnabled());
        sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		// Selection succeeds only if getResponseMapper returns an object equal to one of MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Must come last: the setSelected calls above fire no ActionEvent, so without this the
		// editors would keep their enabled state from the previous opening.
		updateComponents();
	}	
}
