/*
 * Builds a one-tab Swing options dialog for four optional query values and a result format choice.
 * Each optional value gets its own grid row: a clickable label, an enable checkbox and an editor.
 * Loading copies the framework settings into a private settings object and then into the widgets,
 * then syncs the enabled states. Saving copies the widgets back, validates, and only then writes.
 * Every checkbox or label toggle re-runs updateComponents, so an editor is editable only while its
 * checkbox is ticked.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacaggregatedsmsreport;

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

class GetTransacAggregatedSmsReportNodeDialog extends NodeDialogPane {

    /**
     * A working copy, refilled on every load and overwritten from the widgets on every save.
     */
    private final GetTransacAggregatedSmsReportNodeSettings nodeSettings = new GetTransacAggregatedSmsReportNodeSettings();

    /**
     * Each value pairs an editor with a checkbox; the checkbox state is stored separately, so a
     * disabled value keeps its text.
     */
    private JTextField startDate;
    private JCheckBox startDateEnabled;

    private JTextField endDate;
    private JCheckBox endDateEnabled;

    private JSpinner days;
    private JCheckBox daysEnabled;

    private JTextField tag;
    private JCheckBox tagEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetTransacAggregatedSmsReportNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor, because values carry over from the previous cell.
        c.insets = new Insets(2,2,2,2);

        c.gridy = 0;

        // --- startDate ---
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        // Column 0 holds right-aligned labels that do not stretch, column 1 holds the checkbox,
        // and column 2 takes all the extra width through weightx 1.0.
        c.anchor = GridBagConstraints.EAST;
        LabelButton startDateLabel = new LabelButton("Start Date:");
        panel.add(startDateLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        startDateEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's action listener, so a label click must call
        // updateComponents itself.
        startDateLabel.addActionListener(e -> {
            startDateEnabled.setSelected(!startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        startDate = new JTextField(30);
        panel.add(startDate, c);

        c.gridy++;

        // --- endDate ---
        c.gridx = 0;
        c.weightx = 0.0;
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        endDate = new JTextField(30);
        panel.add(endDate, c);

        c.gridy++;

        // --- days ---
        c.gridx = 0;
        c.weightx = 0.0;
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The start value and bounds come from the settings constants, with a step of 1;
        // saveSettingsTo casts the spinner value to Integer, which holds while these constants
        // stay integers.
        days = new JSpinner(new SpinnerNumberModel(
                GetTransacAggregatedSmsReportNodeSettings.DAYS_DEFAULT_VALUE,
                GetTransacAggregatedSmsReportNodeSettings.DAYS_MINIMUM_VALUE,
                GetTransacAggregatedSmsReportNodeSettings.DAYS_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(days, c);

        c.gridy++;

        // --- tag ---
        c.gridx = 0;
        c.weightx = 0.0;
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        tag = new JTextField(30);
        panel.add(tag, c);

        c.gridy++;

        // --- result format ---
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The format row has no checkbox, since a result format is always required.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column, so the combo box lines up with the other
        // editors.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The entries are the mapper objects themselves, shown through the mapper's own renderer;
        // only the identifier of the selected mapper is stored.
        resultFormat = new JComboBox<>(GetTransacAggregatedSmsReportNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Only editability changes; a disabled editor keeps its text, and that text is still saved
     * along with the unticked checkbox.
     */
    private void updateComponents() {
        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
        days.setEnabled(daysEnabled.isSelected());
        tag.setEnabled(tagEnabled.isSelected());
        
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        nodeSettings.days((Integer) days.getValue());
        nodeSettings.daysEnabled(daysEnabled.isSelected());
        nodeSettings.tag(tag.getText());
        nodeSettings.tagEnabled(tagEnabled.isSelected());
        
        // Reads the identifier of the currently selected mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // check values before write to the nodes settings object
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults defined in the settings class.
        nodeSettings.loadSettingsFrom(settings);

        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());

        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());

        days.setValue(nodeSettings.days());
        daysEnabled.setSelected(nodeSettings.daysEnabled());

        tag.setText(nodeSettings.tag());
        tagEnabled.setSelected(nodeSettings.tagEnabled());

        // Selects the mapper object resolved from the stored identifier, matched by equals against
        // the combo entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // update UI default states
        updateComponents();
    }
}
