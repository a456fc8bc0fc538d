/*
 * Builds the options tab for a request that fetches SMTP report data, where each optional query
 * parameter gets a row with a clickable label, an enable checkbox and an editor. The result format
 * row has only a label and a selector. A settings object sits between the widgets and the
 * persisted node settings. On save, widget values are copied into it, validated and written out.
 * On load, it is filled from the node settings and then pushed back into the widgets. Any change
 * to a checkbox or label runs updateComponents, which keeps each editor's enabled state in step
 * with its checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtpreport;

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

class GetSmtpReportNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings, used only inside saveSettingsTo and loadSettingsFrom. It lets
     * the dialog reuse the settings class's own validation and persistence instead of writing keys
     * itself.
     */
    private final GetSmtpReportNodeSettings nodeSettings = new GetSmtpReportNodeSettings();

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

    private JTextField tag;

    private JCheckBox tagEnabled;

    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetSmtpReportNodeDialog() {
        // All widgets are created here, so the fields are non-null by the time the framework calls
        // loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The same constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor; otherwise a label would inherit the editor's horizontal fill
        // and weight of 1 from the row above.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Setting the checkbox in code does not fire its action listeners, so the label's handler
        // must call updateComponents itself. Without that call, clicking the label would tick the
        // box but leave the editor's enabled state unchanged.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The bounds and default come from the settings class, so the spinner cannot hold a value
        // outside the range that class defines. saveSettingsTo casts the value to Integer, which
        // assumes this model holds Integer values.
        limit = new JSpinner(new SpinnerNumberModel(GetSmtpReportNodeSettings.LIMIT_DEFAULT_VALUE,
            GetSmtpReportNodeSettings.LIMIT_MINIMUM_VALUE, GetSmtpReportNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(GetSmtpReportNodeSettings.OFFSET_DEFAULT_VALUE,
            GetSmtpReportNodeSettings.OFFSET_MINIMUM_VALUE, GetSmtpReportNodeSettings.OFFSET_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton startDateLabel = new LabelButton("Start Date:");
        panel.add(startDateLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        startDateEnabled.addActionListener(e -> updateComponents());
        startDateLabel.addActionListener(e -> {
            startDateEnabled.setSelected(!startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free-text entry; the dialog does not check the date format, and whatever text is typed
        // is stored as is.
        startDate = new JTextField(30);
        panel.add(startDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton endDateLabel = new LabelButton("End Date:");
        panel.add(endDateLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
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

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton daysLabel = new LabelButton("Days:");
        panel.add(daysLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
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
        days = new JSpinner(new SpinnerNumberModel(GetSmtpReportNodeSettings.DAYS_DEFAULT_VALUE,
            GetSmtpReportNodeSettings.DAYS_MINIMUM_VALUE, GetSmtpReportNodeSettings.DAYS_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(days, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton tagLabel = new LabelButton("Tag:");
        panel.add(tagLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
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

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The selectable sort values are fixed by the settings class's SORT_VALUES array.
        sort = new JComboBox<>(GetSmtpReportNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        // An empty label fills the checkbox column, so the result format selector lines up with
        // the editors in the third column. This row has no enable flag, so a format is always
        // sent.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetSmtpReportNodeSettings.MAPPERS);
        // The custom renderer controls how each ResponseMapper appears in the list, rather than
        // relying on its toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Each editor is enabled only while its checkbox is ticked. The result format selector is left
     * out and stays enabled. Disabling an editor does not clear its value, so the last entry comes
     * back when the box is ticked again.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
        days.setEnabled(daysEnabled.isSelected());
        tag.setEnabled(tagEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are stored even when their flag is off; the flags alone decide what is used. For
        // example, limit 50 with the limit box unticked keeps 50 in the settings, but the model
        // sends no limit.
        nodeSettings.limit((Integer)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer)offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        nodeSettings.days((Integer)days.getValue());
        nodeSettings.daysEnabled(daysEnabled.isSelected());
        nodeSettings.tag(tag.getText());
        nodeSettings.tagEnabled(tagEnabled.isSelected());
        nodeSettings.sort((String)sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // The mapper's identifier string is stored, not the object. loadSettingsFrom turns it back
        // into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs after every value has been copied and before anything is written. An
        // InvalidSettingsException here aborts the save, so invalid settings are never persisted
        // from the dialog.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // The staging object is filled first, so each widget below is set from values read out of
        // the given settings.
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
        tag.setText(nodeSettings.tag());
        tagEnabled.setSelected(nodeSettings.tagEnabled());
        // With a non-editable combo box, a value that is not in the list leaves the current
        // selection unchanged. The same holds for the result format, whose mapper must equal one
        // of the MAPPERS entries to be selected.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run after the checkboxes are set, because setSelected fires no action listener, so
        // nothing else would update the editors' enabled states.
        updateComponents();
    }
}
