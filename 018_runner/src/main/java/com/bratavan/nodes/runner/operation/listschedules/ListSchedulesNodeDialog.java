/*
 * Builds the settings dialog for listing schedules and moves values between its Swing widgets and
 * a ListSchedulesNodeSettings object. The optional type, query, project and sort parameters each
 * get a row with a clickable label, an enabling checkbox and a value widget; result format gets a
 * row with no checkbox. loadSettingsFrom fills the settings object and then the widgets, and
 * saveSettingsTo copies the widgets back, validates and writes. updateComponents keeps each value
 * widget's enabled state equal to its checkbox, so it must run after any toggle and after loading.
 */
package com.bratavan.nodes.runner.operation.listschedules;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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
 * <code>NodeDialog</code> for the List schedules node.
 */
class ListSchedulesNodeDialog extends NodeDialogPane {

    /**
     * One instance serves every load and save: load copies stored values into it and on to the
     * widgets, and save overwrites it from the widgets before writing.
     */
    private final ListSchedulesNodeSettings nodeSettings;

    /**
     * Each optional parameter pairs a value widget with an ...Enabled checkbox; the checkbox only
     * controls whether the value widget can be edited, and both are persisted.
     */
    private JComboBox<String> type;
    private JCheckBox typeEnabled;
    private JTextField q;
    private JCheckBox qEnabled;
    private JTextField project;
    private JCheckBox projectEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    /**
     * Has no enabling checkbox, so it stays editable whatever the other rows hold.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListSchedulesNodeDialog() {
        this.nodeSettings = new ListSchedulesNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses three grid columns: label, checkbox, value widget. The single constraints
     * object is mutated between adds, so each field must be reset before the next add.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        // Weight 0 keeps the label column at its preferred width, and the east anchor pushes the
        // label text against its checkbox.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton typeLabel = new LabelButton("Type:");
        panel.add(typeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        typeEnabled = new JCheckBox();
        typeEnabled.addActionListener(e -> updateComponents());
        // clicking the label toggles the corresponding checkbox
        typeLabel.addActionListener(e -> {
            // setSelected does not fire an ActionEvent, so the checkbox's own listener is not run
            // and updateComponents has to be called here explicitly.
            typeEnabled.setSelected(!typeEnabled.isSelected());
            updateComponents();
        });
        panel.add(typeEnabled, c);
        c.gridx++;
        // Weight 1 with horizontal fill makes the value column take all extra width when the
        // dialog is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        type = new JComboBox<>(ListSchedulesNodeSettings.TYPE_VALUES);
        panel.add(type, c);

        // gridx, weightx, fill and anchor still hold the previous row's value-column settings, so
        // all four are reset for the next label.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        qEnabled = new JCheckBox();
        qEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            qEnabled.setSelected(!qEnabled.isSelected());
            updateComponents();
        });
        panel.add(qEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        q = new JTextField(30);
        panel.add(q, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectEnabled = new JCheckBox();
        projectEnabled.addActionListener(e -> updateComponents());
        projectLabel.addActionListener(e -> {
            projectEnabled.setSelected(!projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(projectEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        project = new JTextField(30);
        panel.add(project, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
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
        sort = new JComboBox<>(ListSchedulesNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the result format combo box stays aligned
        // with the other value widgets in column three.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListSchedulesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enabled state comes only from the checkboxes; a disabled widget keeps its value, which is
     * still saved.
     */
    private void updateComponents() {
        type.setEnabled(typeEnabled.isSelected());
        q.setEnabled(qEnabled.isSelected());
        project.setEnabled(projectEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Values are copied even when their checkbox is unticked, so a disabled parameter keeps
        // its last text or choice.
        nodeSettings.type((String) type.getSelectedItem());
        nodeSettings.typeEnabled(typeEnabled.isSelected());
        nodeSettings.q(q.getText());
        nodeSettings.qEnabled(qEnabled.isSelected());
        nodeSettings.project(project.getText());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so if it throws, nothing from this save reaches the
        // settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // A non-editable JComboBox ignores setSelectedItem for a value that is not in its list,
        // leaving the previous selection shown.
        type.setSelectedItem(nodeSettings.type());
        typeEnabled.setSelected(nodeSettings.typeEnabled());
        q.setText(nodeSettings.q());
        qEnabled.setSelected(nodeSettings.qEnabled());
        project.setText(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Programmatic setSelected fires no action events, so without this call the widgets would
        // keep the enabled states left over from before loading.
        updateComponents();
    }
}
