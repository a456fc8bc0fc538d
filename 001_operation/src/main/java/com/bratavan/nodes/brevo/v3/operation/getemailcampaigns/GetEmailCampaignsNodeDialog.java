/*
 * Builds a single-tab Swing dialog for listing email campaigns, where each optional parameter
 * (type, status, statistics, start and end date, limit, offset, sort, HTML exclusion) takes one
 * grid row of label, enable checkbox and value editor. Clicking either the checkbox or the label
 * flips the flag and calls updateComponents, which enables each editor only while its flag is
 * ticked. saveSettingsTo copies every editor and flag into a GetEmailCampaignsNodeSettings
 * instance, validates it, then writes it out. loadSettingsFrom does the reverse and then refreshes
 * the enabled states. Values in disabled editors are still saved, so an entered value survives
 * turning its flag off and on again.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaigns;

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

class GetEmailCampaignsNodeDialog extends NodeDialogPane {

    /**
     * One settings object is reused by both save and load as the staging area between the widgets
     * and the NodeSettings store, so its contents reflect whichever of the two ran last.
     */
    private final GetEmailCampaignsNodeSettings nodeSettings = new GetEmailCampaignsNodeSettings();

    /**
     * Value editor for the type parameter; typeEnabled below decides whether it is in use, the
     * same pairing every other X / XEnabled field follows.
     */
    private JComboBox<String> type;

    private JCheckBox typeEnabled;

    private JComboBox<String> status;

    private JCheckBox statusEnabled;

    private JComboBox<String> statistics;

    private JCheckBox statisticsEnabled;

    private JTextField startDate;

    private JCheckBox startDateEnabled;

    private JTextField endDate;

    private JCheckBox endDateEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    /**
     * The value is itself a checkbox, so this parameter has two independent booleans:
     * excludeHtmlContentEnabled says whether it is set at all, and this one holds its value.
     */
    private JCheckBox excludeHtmlContent;

    private JCheckBox excludeHtmlContentEnabled;

    /**
     * Holds ResponseMapper objects rather than strings; only the selected mapper's identifier is
     * stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All widgets are created inside createOptionsPanel, so every field is non-null once the
     * constructor returns, which updateComponents relies on.
     */
    GetEmailCampaignsNodeDialog() {
        this.addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused and changed cell by cell, so each row must reset
     * gridx, weightx, fill and anchor before its label, because the row before left them set for
     * the stretched editor column.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints constraints = new GridBagConstraints();
        // A 2-pixel gap around every cell, inside the 10-pixel empty border of the panel.
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        {
            {
                // Column 0 holds the label, right-aligned and not stretched (weightx 0, fill
                // NONE).
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                // LabelButton is used here as a clickable label that sends ActionEvents.
                final LabelButton typeLabel = new LabelButton("Type:");
                panel.add(typeLabel, constraints);
                // Column 1 holds the enable checkbox, left-aligned.
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.typeEnabled = new JCheckBox();
                // Ticking the box directly also refreshes the enabled states.
                this.typeEnabled.addActionListener(e -> updateComponents());
                // setSelected sends no ActionEvent, so a click on the label flips the checkbox by
                // hand and must call updateComponents itself.
                typeLabel.addActionListener(e -> {
                    this.typeEnabled.setSelected(!this.typeEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.typeEnabled, constraints);
                constraints.gridx += 1;
                // Column 2 takes all extra width (weightx 1) and fills it horizontally, so the
                // editors line up and stretch with the dialog.
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // The choices come from the settings class, so the dialog and the stored values
                // use the same strings.
                this.type = new JComboBox<>(GetEmailCampaignsNodeSettings.TYPE_VALUES);
                panel.add(this.type, constraints);
            }
            // Moves to the next row; every block below repeats this three-column layout.
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton statusLabel = new LabelButton("Status:");
                panel.add(statusLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.statusEnabled = new JCheckBox();
                this.statusEnabled.addActionListener(e -> updateComponents());
                statusLabel.addActionListener(e -> {
                    this.statusEnabled.setSelected(!this.statusEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.statusEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Status choices also come from the settings class.
                this.status = new JComboBox<>(GetEmailCampaignsNodeSettings.STATUS_VALUES);
                panel.add(this.status, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton statisticsLabel = new LabelButton("Statistics:");
                panel.add(statisticsLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.statisticsEnabled = new JCheckBox();
                this.statisticsEnabled.addActionListener(e -> updateComponents());
                statisticsLabel.addActionListener(e -> {
                    this.statisticsEnabled.setSelected(!this.statisticsEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.statisticsEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Statistics uses the same label, checkbox and combo pattern as Type.
                this.statistics = new JComboBox<>(GetEmailCampaignsNodeSettings.STATISTICS_VALUES);
                panel.add(this.statistics, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton startDateLabel = new LabelButton("Start Date:");
                panel.add(startDateLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.startDateEnabled = new JCheckBox();
                this.startDateEnabled.addActionListener(e -> updateComponents());
                startDateLabel.addActionListener(e -> {
                    this.startDateEnabled.setSelected(!this.startDateEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.startDateEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Free text with a preferred width of 30 columns; the dialog checks no date format
                // and stores the string as typed.
                this.startDate = new JTextField(30);
                panel.add(this.startDate, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton endDateLabel = new LabelButton("End Date:");
                panel.add(endDateLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.endDateEnabled = new JCheckBox();
                this.endDateEnabled.addActionListener(e -> updateComponents());
                endDateLabel.addActionListener(e -> {
                    this.endDateEnabled.setSelected(!this.endDateEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.endDateEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // The same unchecked free text as Start Date.
                this.endDate = new JTextField(30);
                panel.add(this.endDate, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton limitLabel = new LabelButton("Limit:");
                panel.add(limitLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.limitEnabled = new JCheckBox();
                this.limitEnabled.addActionListener(e -> updateComponents());
                limitLabel.addActionListener(e -> {
                    this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.limitEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Bounds come from the settings class; a null minimum or maximum leaves that side
                // unbounded, and the constructor throws IllegalArgumentException if the default
                // lies outside a non-null bound. The step is 1.
                final SpinnerNumberModel model = new SpinnerNumberModel(GetEmailCampaignsNodeSettings.LIMIT_DEFAULT_VALUE,
                        GetEmailCampaignsNodeSettings.LIMIT_MINIMUM_VALUE, GetEmailCampaignsNodeSettings.LIMIT_MAXIMUM_VALUE,
                        Integer.valueOf(1));
                this.limit = new JSpinner(model);
                panel.add(this.limit, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton offsetLabel = new LabelButton("Offset:");
                panel.add(offsetLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.offsetEnabled = new JCheckBox();
                this.offsetEnabled.addActionListener(e -> updateComponents());
                offsetLabel.addActionListener(e -> {
                    this.offsetEnabled.setSelected(!this.offsetEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.offsetEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Built the same way as the limit spinner, with the offset constants.
                final SpinnerNumberModel model = new SpinnerNumberModel(GetEmailCampaignsNodeSettings.OFFSET_DEFAULT_VALUE,
                        GetEmailCampaignsNodeSettings.OFFSET_MINIMUM_VALUE, GetEmailCampaignsNodeSettings.OFFSET_MAXIMUM_VALUE,
                        Integer.valueOf(1));
                this.offset = new JSpinner(model);
                panel.add(this.offset, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton sortLabel = new LabelButton("Sort:");
                panel.add(sortLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.sortEnabled = new JCheckBox();
                this.sortEnabled.addActionListener(e -> updateComponents());
                sortLabel.addActionListener(e -> {
                    this.sortEnabled.setSelected(!this.sortEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.sortEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Sort choices come from the settings class.
                this.sort = new JComboBox<>(GetEmailCampaignsNodeSettings.SORT_VALUES);
                panel.add(this.sort, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton excludeHtmlContentLabel = new LabelButton("Exclude Html Content:");
                panel.add(excludeHtmlContentLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                this.excludeHtmlContentEnabled = new JCheckBox();
                this.excludeHtmlContentEnabled.addActionListener(e -> updateComponents());
                excludeHtmlContentLabel.addActionListener(e -> {
                    this.excludeHtmlContentEnabled.setSelected(!this.excludeHtmlContentEnabled.isSelected());
                    updateComponents();
                });
                panel.add(this.excludeHtmlContentEnabled, constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // A checkbox whose text reads "true"; ticked means the value true, unticked means
                // false.
                this.excludeHtmlContent = new JCheckBox("true");
                panel.add(this.excludeHtmlContent, constraints);
            }
            constraints.gridy += 1;
        }
        {
            {
                constraints.gridx = 0;
                constraints.weightx = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.EAST;
                final LabelButton resultFormatLabel = new LabelButton("Result Format:");
                panel.add(resultFormatLabel, constraints);
                constraints.gridx += 1;
                constraints.anchor = GridBagConstraints.WEST;
                // An empty label fills column 1 so the result format combo lines up with the other
                // editors; this row has no enable flag.
                panel.add(new JLabel(""), constraints);
                constraints.gridx += 1;
                constraints.weightx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                this.resultFormat = new JComboBox<>(GetEmailCampaignsNodeSettings.MAPPERS);
                // The custom renderer decides how each mapper object is shown; the default
                // renderer would show its toString.
                this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(this.resultFormat, constraints);
            }
            constraints.gridy += 1;
        }
        return panel;
    }

    /**
     * Copies each flag onto its editor's enabled state; resultFormat is left out because it has no
     * flag. Disabling only greys out the editor and keeps its value.
     */
    private void updateComponents() {
        this.type.setEnabled(this.typeEnabled.isSelected());
        this.status.setEnabled(this.statusEnabled.isSelected());
        this.statistics.setEnabled(this.statisticsEnabled.isSelected());
        this.startDate.setEnabled(this.startDateEnabled.isSelected());
        this.endDate.setEnabled(this.endDateEnabled.isSelected());
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.offset.setEnabled(this.offsetEnabled.isSelected());
        this.sort.setEnabled(this.sortEnabled.isSelected());
        this.excludeHtmlContent.setEnabled(this.excludeHtmlContentEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The casts assume the combos hold Strings and the spinners hold Integers, as built in
        // createOptionsPanel.
        this.nodeSettings.type((String) this.type.getSelectedItem());
        this.nodeSettings.typeEnabled(this.typeEnabled.isSelected());
        this.nodeSettings.status((String) this.status.getSelectedItem());
        this.nodeSettings.statusEnabled(this.statusEnabled.isSelected());
        this.nodeSettings.statistics((String) this.statistics.getSelectedItem());
        this.nodeSettings.statisticsEnabled(this.statisticsEnabled.isSelected());
        // The text is copied as it is, including an empty string when the field is blank or
        // disabled.
        this.nodeSettings.startDate(this.startDate.getText());
        this.nodeSettings.startDateEnabled(this.startDateEnabled.isSelected());
        this.nodeSettings.endDate(this.endDate.getText());
        this.nodeSettings.endDateEnabled(this.endDateEnabled.isSelected());
        // The spinner's current value is stored even when limitEnabled is unticked.
        this.nodeSettings.limit((Integer) this.limit.getValue());
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        this.nodeSettings.offset((Integer) this.offset.getValue());
        this.nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
        this.nodeSettings.sort((String) this.sort.getSelectedItem());
        this.nodeSettings.sortEnabled(this.sortEnabled.isSelected());
        // The value checkbox and its enable flag are stored separately; both are needed to rebuild
        // the row on load.
        this.nodeSettings.excludeHtmlContent(this.excludeHtmlContent.isSelected());
        this.nodeSettings.excludeHtmlContentEnabled(this.excludeHtmlContentEnabled.isSelected());
        // Only the identifier string is stored; getResponseMapper maps it back to the object on
        // load. A null selection would throw NullPointerException here.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // target settings unchanged.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Fills the staging object first, then pushes each value into its widget.
        this.nodeSettings.loadSettingsFrom(settings);
        // On a non-editable combo, setSelectedItem ignores a value that is not in its list and
        // keeps the previous selection.
        this.type.setSelectedItem(this.nodeSettings.type());
        this.typeEnabled.setSelected(this.nodeSettings.typeEnabled());
        this.status.setSelectedItem(this.nodeSettings.status());
        this.statusEnabled.setSelected(this.nodeSettings.statusEnabled());
        this.statistics.setSelectedItem(this.nodeSettings.statistics());
        this.statisticsEnabled.setSelected(this.nodeSettings.statisticsEnabled());
        this.startDate.setText(this.nodeSettings.startDate());
        this.startDateEnabled.setSelected(this.nodeSettings.startDateEnabled());
        this.endDate.setText(this.nodeSettings.endDate());
        this.endDateEnabled.setSelected(this.nodeSettings.endDateEnabled());
        // SpinnerNumberModel.setValue does not check the min and max bounds, so a stored value
        // outside them is shown as it is.
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        this.offset.setValue(this.nodeSettings.offset());
        this.offsetEnabled.setSelected(this.nodeSettings.offsetEnabled());
        this.sort.setSelectedItem(this.nodeSettings.sort());
        this.sortEnabled.setSelected(this.nodeSettings.sortEnabled());
        this.excludeHtmlContent.setSelected(this.nodeSettings.excludeHtmlContent());
        this.excludeHtmlContentEnabled.setSelected(this.nodeSettings.excludeHtmlContentEnabled());
        // Selection is by mapper object, which the settings class resolves from the stored
        // identifier.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // Setting checkboxes from code sends no ActionEvent, so the enabled states must be
        // refreshed here once all flags are loaded.
        updateComponents();
    }
}
