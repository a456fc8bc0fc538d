/*
 * Builds the settings dialog for a node that asks for an organization's event counts by project,
 * and moves values between its widgets and a settings object. A single "Options" tab holds a
 * three-column grid: a label, then an enable checkbox (or an empty placeholder for required
 * values), then the input. Clicking a label toggles its checkbox, and updateComponents greys out
 * each input whose checkbox is clear. saveSettingsTo copies every widget into the settings object,
 * validates and writes it; loadSettingsFrom reads settings back into the widgets and must end with
 * updateComponents so enabled states match the loaded checkboxes.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationseventscountbyproject;

import com.bratavan.nodes.sentry.v0.ArrayInput;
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

@SuppressWarnings({"serial"})
class RetrieveAnOrganizationsEventsCountByProjectNodeDialog extends NodeDialogPane {

    // Holds the dialog's own settings; it is refilled on every load and overwritten on every save,
    // so it carries no state the widgets do not also show.
    private final RetrieveAnOrganizationsEventsCountByProjectNodeSettings nodeSettings =
            new RetrieveAnOrganizationsEventsCountByProjectNodeSettings();

    // Required value with no enable checkbox; its text is always saved.
    private JTextField organizationIdOrSlug;

    // Required choice filled from FIELD_VALUES; like the organization field, it has no enable
    // checkbox.
    private JComboBox<String> field;

    private JTextField statsPeriod;

    // Each "Enabled" checkbox below decides whether its value is used, while the value beside it
    // is saved either way, so a disabled entry keeps its text for later.
    private JCheckBox statsPeriodEnabled;

    private JTextField interval;

    private JCheckBox intervalEnabled;

    private JTextField start;

    private JCheckBox startEnabled;

    private JTextField end;

    private JCheckBox endEnabled;

    // Multi-value input; its values are saved and loaded as one array.
    private ArrayInput project;

    private JCheckBox projectEnabled;

    private JComboBox<String> category;

    private JCheckBox categoryEnabled;

    private JComboBox<String> outcome;

    private JCheckBox outcomeEnabled;

    private JTextField reason;

    private JCheckBox reasonEnabled;

    // Carries the boolean value itself, while downloadEnabled decides whether that value is used
    // at all.
    private JCheckBox download;

    private JCheckBox downloadEnabled;

    // Offers the ResponseMapper choices; only the chosen mapper's identifier is saved, not the
    // mapper object.
    private JComboBox<ResponseMapper> resultFormat;

    // Builds the whole widget tree at once, so every field is non-null before any load or save
    // call.
    RetrieveAnOrganizationsEventsCountByProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    // Adds one row per setting by reusing a single GridBagConstraints object, so each row must
    // reset gridx to 0 and restore weightx, fill and anchor before placing its label, or it
    // inherits the previous row's input-column values.
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // Gives every cell a 2-pixel margin, since one constraints object is shared by all cells.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        // Label column: no stretch and right-aligned, so labels line up against the inputs.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Blank placeholder in the checkbox column keeps required inputs in the third column,
        // aligned with the optional rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column takes extra width; weightx 1.0 here and 0.0 for the other columns
        // makes inputs widen with the dialog.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Moves to the next row; every row block ends this way before the next one starts.
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fieldLabel = new LabelButton("Field:");
        panel.add(fieldLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Non-editable combo, so the user can only pick one of the listed values.
        field = new JComboBox<>(RetrieveAnOrganizationsEventsCountByProjectNodeSettings.FIELD_VALUES);
        panel.add(field, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
        panel.add(statsPeriodLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statsPeriodEnabled = new JCheckBox();
        // Reacts to direct checkbox clicks so the input beside it is enabled or greyed out at
        // once.
        statsPeriodEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox by hand; setSelected does not fire the checkbox's
        // action listener, so updateComponents must be called here as well.
        statsPeriodLabel.addActionListener(e -> {
            statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
            updateComponents();
        });
        panel.add(statsPeriodEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        statsPeriod = new JTextField(30);
        panel.add(statsPeriod, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton intervalLabel = new LabelButton("Interval:");
        panel.add(intervalLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        intervalEnabled = new JCheckBox();
        intervalEnabled.addActionListener(e -> updateComponents());
        intervalLabel.addActionListener(e -> {
            intervalEnabled.setSelected(!intervalEnabled.isSelected());
            updateComponents();
        });
        panel.add(intervalEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        interval = new JTextField(30);
        panel.add(interval, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton startLabel = new LabelButton("Start:");
        panel.add(startLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startEnabled = new JCheckBox();
        startEnabled.addActionListener(e -> updateComponents());
        startLabel.addActionListener(e -> {
            startEnabled.setSelected(!startEnabled.isSelected());
            updateComponents();
        });
        panel.add(startEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        start = new JTextField(30);
        panel.add(start, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton endLabel = new LabelButton("End:");
        panel.add(endLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endEnabled = new JCheckBox();
        endEnabled.addActionListener(e -> updateComponents());
        endLabel.addActionListener(e -> {
            endEnabled.setSelected(!endEnabled.isSelected());
            updateComponents();
        });
        panel.add(endEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        end = new JTextField(30);
        panel.add(end, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The array input sits in the same grid cell as a text field would, so the project row
        // lines up with the others.
        project = new ArrayInput();
        panel.add(project, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton categoryLabel = new LabelButton("Category:");
        panel.add(categoryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        categoryEnabled = new JCheckBox();
        categoryEnabled.addActionListener(e -> updateComponents());
        categoryLabel.addActionListener(e -> {
            categoryEnabled.setSelected(!categoryEnabled.isSelected());
            updateComponents();
        });
        panel.add(categoryEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        category = new JComboBox<>(RetrieveAnOrganizationsEventsCountByProjectNodeSettings.CATEGORY_VALUES);
        panel.add(category, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton outcomeLabel = new LabelButton("Outcome:");
        panel.add(outcomeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        outcomeEnabled = new JCheckBox();
        outcomeEnabled.addActionListener(e -> updateComponents());
        outcomeLabel.addActionListener(e -> {
            outcomeEnabled.setSelected(!outcomeEnabled.isSelected());
            updateComponents();
        });
        panel.add(outcomeEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        outcome = new JComboBox<>(RetrieveAnOrganizationsEventsCountByProjectNodeSettings.OUTCOME_VALUES);
        panel.add(outcome, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton reasonLabel = new LabelButton("Reason:");
        panel.add(reasonLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        reasonEnabled = new JCheckBox();
        reasonEnabled.addActionListener(e -> updateComponents());
        reasonLabel.addActionListener(e -> {
            reasonEnabled.setSelected(!reasonEnabled.isSelected());
            updateComponents();
        });
        panel.add(reasonEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        reason = new JTextField(30);
        panel.add(reason, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton downloadLabel = new LabelButton("Download:");
        panel.add(downloadLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        downloadEnabled = new JCheckBox();
        downloadEnabled.addActionListener(e -> updateComponents());
        downloadLabel.addActionListener(e -> {
            downloadEnabled.setSelected(!downloadEnabled.isSelected());
            updateComponents();
        });
        panel.add(downloadEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Its selected state is the value itself; the "true" caption shows what a tick stands for.
        download = new JCheckBox("true");
        panel.add(download, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Required row: it gets no enable checkbox, and the label is never wired to an action.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(RetrieveAnOrganizationsEventsCountByProjectNodeSettings.MAPPERS);
        // Uses the mapper's own cell renderer, so the list shows mapper entries rather than their
        // default object text.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    // Sets each optional input's enabled state from its checkbox; required inputs and the result
    // format are never touched. It only changes the look, since save reads values whether or not
    // they are enabled.
    private void updateComponents() {
        statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
        interval.setEnabled(intervalEnabled.isSelected());
        start.setEnabled(startEnabled.isSelected());
        end.setEnabled(endEnabled.isSelected());
        project.setEnabled(projectEnabled.isSelected());
        category.setEnabled(categoryEnabled.isSelected());
        outcome.setEnabled(outcomeEnabled.isSelected());
        reason.setEnabled(reasonEnabled.isSelected());
        download.setEnabled(downloadEnabled.isSelected());
    }

    // Writes every widget value, including those of disabled entries, so both the value and its
    // enabled flag are kept; validation runs before writing, so an invalid entry throws
    // InvalidSettingsException and nothing is saved.
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.field((String)field.getSelectedItem());
        nodeSettings.statsPeriod(statsPeriod.getText());
        nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
        nodeSettings.interval(interval.getText());
        nodeSettings.intervalEnabled(intervalEnabled.isSelected());
        nodeSettings.start(start.getText());
        nodeSettings.startEnabled(startEnabled.isSelected());
        nodeSettings.end(end.getText());
        nodeSettings.endEnabled(endEnabled.isSelected());
        nodeSettings.project(project.getValues());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.category((String)category.getSelectedItem());
        nodeSettings.categoryEnabled(categoryEnabled.isSelected());
        nodeSettings.outcome((String)outcome.getSelectedItem());
        nodeSettings.outcomeEnabled(outcomeEnabled.isSelected());
        nodeSettings.reason(reason.getText());
        nodeSettings.reasonEnabled(reasonEnabled.isSelected());
        nodeSettings.download(download.isSelected());
        nodeSettings.downloadEnabled(downloadEnabled.isSelected());
        // Turns the chosen mapper into its identifier, which is what the settings object stores.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validates in the dialog so errors appear when the user applies changes, not later during
        // execution.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    // Loads into nodeSettings first and then pushes each value into its widget, the reverse of
    // saveSettingsTo.
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        // On a non-editable combo, setSelectedItem ignores a value that is not in the list, so an
        // unknown stored value leaves the previous selection in place.
        field.setSelectedItem(nodeSettings.field());
        statsPeriod.setText(nodeSettings.statsPeriod());
        statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
        interval.setText(nodeSettings.interval());
        intervalEnabled.setSelected(nodeSettings.intervalEnabled());
        start.setText(nodeSettings.start());
        startEnabled.setSelected(nodeSettings.startEnabled());
        end.setText(nodeSettings.end());
        endEnabled.setSelected(nodeSettings.endEnabled());
        project.setValues(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        category.setSelectedItem(nodeSettings.category());
        categoryEnabled.setSelected(nodeSettings.categoryEnabled());
        outcome.setSelectedItem(nodeSettings.outcome());
        outcomeEnabled.setSelected(nodeSettings.outcomeEnabled());
        reason.setText(nodeSettings.reason());
        reasonEnabled.setSelected(nodeSettings.reasonEnabled());
        download.setSelected(nodeSettings.download());
        downloadEnabled.setSelected(nodeSettings.downloadEnabled());
        // The settings object gives back a ResponseMapper rather than the stored identifier, so
        // the selection is matched against the MAPPERS items.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setSelected on the checkboxes fires no action listeners, so
        // the inputs' enabled states would otherwise stay stale.
        updateComponents();
    }

}
