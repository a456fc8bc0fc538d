/*
 * Builds the single "Options" tab for the node that lists an organization's replays and moves
 * values between its Swing widgets and a settings object. Most parameters get a row of three
 * cells: a clickable label, a checkbox that switches the parameter on, and the input widget. The
 * organization and result format rows use an empty label in the middle cell instead of a checkbox.
 * Clicking the checkbox or its label goes through updateComponents, which enables or greys out
 * each input. saveSettingsTo copies every widget into nodeSettings, validates it and then writes
 * it out. loadSettingsFrom reads settings into nodeSettings, fills the widgets and then syncs the
 * enabled states.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreplays;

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
 * Node dialog for the "ListAnOrganizationsReplays" node.
 * 
 * List an organization's replays
 *
 * <pre>
 *
 * {
 *   "paths" : [
 *     "/api/0/organizations/{organization_id_or_slug}/replays/"
 *   ],
 *   "httpMethod" : "GET"
 * }
 *
 * </pre>
 *
 */
class ListAnOrganizationsReplaysNodeDialog extends NodeDialogPane {

    /**
     * Holds the values between the widgets and the framework's settings objects; both save and
     * load go through it, so the persisted keys and validation rules live in the settings class
     * and not here.
     */
    private final ListAnOrganizationsReplaysNodeSettings nodeSettings = new ListAnOrganizationsReplaysNodeSettings();

    /**
     * The only request parameter without an enable checkbox, because its value is put into the URL
     * path and not into the query string.
     */
    private JTextField organizationIdOrSlug;
    private JTextField statsPeriod;
    /**
     * Each optional parameter pairs its input with an "Enabled" checkbox; the input's value is
     * saved whether or not the box is ticked, so unticking and re-ticking keeps what was typed.
     */
    private JCheckBox statsPeriodEnabled;
    private JTextField start;
    private JCheckBox startEnabled;
    private JTextField end;
    private JCheckBox endEnabled;
    /**
     * Picks from the fixed choices in FIELD_VALUES and yields a String array; each entry becomes
     * its own query parameter.
     */
    private ArrayInput field;
    private JCheckBox fieldEnabled;
    /**
     * Same kind of multi-value input as field, but built without predefined choices, so the user
     * enters free values.
     */
    private ArrayInput project;
    private JCheckBox projectEnabled;
    private JTextField environment;
    private JCheckBox environmentEnabled;
    private JTextField sort;
    private JCheckBox sortEnabled;
    private JTextField query;
    private JCheckBox queryEnabled;
    /**
     * Bounded by the settings class's minimum, maximum and default page size, stepping by one.
     */
    private JSpinner perPage;
    private JCheckBox perPageEnabled;
    private JTextField cursor;
    private JCheckBox cursorEnabled;
    /**
     * Lists the available response mappers; only the chosen mapper's identifier is persisted, not
     * the object itself.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel must be built here, before the framework calls loadSettingsFrom or saveSettingsTo,
     * because those methods use widget fields that are assigned only while the panel is built.
     */
    ListAnOrganizationsReplaysNodeDialog() {
        
        addTab("Options", createOptionsPanel());
    }

    // create the options panel
    private Component createOptionsPanel() {
        // A three-column grid: column 0 holds labels, column 1 holds checkboxes or placeholders,
        // and column 2 holds inputs. The single constraints object is reused, so each cell must
        // reset gridx, weightx, fill and anchor before it is added.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // Label and field for parameter organizationIdOrSlug
        c.gridx = 0;
        // Labels take no extra width and sit right-aligned against the checkbox column.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the checkbox cell so that the input lands in column 2, in
        // line with the rows above and below.
        panel.add(new JLabel("") , c);

        c.gridx++;
        // The input column takes all the extra horizontal space and stretches its widget to fill
        // it.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Moves down to the next row; gridx is set back to 0 at the start of the next block.
        c.gridy++;

        // Label and field for parameter statsPeriod
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
        panel.add(statsPeriodLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statsPeriodEnabled = new JCheckBox();
        // A tick changes only the checkbox, so the inputs' enabled states must be recomputed right
        // away.
        statsPeriodEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the box as well. setSelected does not fire an ActionEvent, so
        // updateComponents is called here directly, otherwise the input would stay in its old
        // enabled state.
        statsPeriodLabel.addActionListener(e -> {
            statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
            updateComponents();
        });
        panel.add(statsPeriodEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        statsPeriod = new JTextField(30);
        panel.add(statsPeriod, c);

        c.gridy++;

        // Label and field for parameter start
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton startLabel = new LabelButton("Start:");
        panel.add(startLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startEnabled = new JCheckBox();
        startEnabled.addActionListener(e -> updateComponents());
        startLabel.addActionListener(e -> {
            startEnabled.setSelected(!startEnabled.isSelected());
            updateComponents();
        });
        panel.add(startEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        start = new JTextField(30);
        panel.add(start, c);

        c.gridy++;

        // Label and field for parameter end
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton endLabel = new LabelButton("End:");
        panel.add(endLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endEnabled = new JCheckBox();
        endEnabled.addActionListener(e -> updateComponents());
        endLabel.addActionListener(e -> {
            endEnabled.setSelected(!endEnabled.isSelected());
            updateComponents();
        });
        panel.add(endEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        end = new JTextField(30);
        panel.add(end, c);

        c.gridy++;

        // Label and field for parameter field
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fieldLabel = new LabelButton("Field:");
        panel.add(fieldLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldEnabled = new JCheckBox();
        fieldEnabled.addActionListener(e -> updateComponents());
        fieldLabel.addActionListener(e -> {
            fieldEnabled.setSelected(!fieldEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built with the allowed values for the field parameter, unlike the project input further
        // down.
        field = new ArrayInput(ListAnOrganizationsReplaysNodeSettings.FIELD_VALUES);
        panel.add(field, c);

        c.gridy++;

        // Label and field for parameter project
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectEnabled = new JCheckBox();
        projectEnabled.addActionListener(e -> updateComponents());
        projectLabel.addActionListener(e -> {
            projectEnabled.setSelected(!projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(projectEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // No choice list is passed in, so the values are whatever the user types.
        project = new ArrayInput();
        panel.add(project, c);

        c.gridy++;

        // Label and field for parameter environment
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        environmentEnabled.addActionListener(e -> updateComponents());
        environmentLabel.addActionListener(e -> {
            environmentEnabled.setSelected(!environmentEnabled.isSelected());
            updateComponents();
        });
        panel.add(environmentEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        environment = new JTextField(30);
        panel.add(environment, c);

        c.gridy++;

        // Label and field for parameter sort
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sort = new JTextField(30);
        panel.add(sort, c);

        c.gridy++;

        // Label and field for parameter query
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        queryEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, c);

        c.gridy++;

        // Label and field for parameter per_page
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton perPageLabel = new LabelButton("Per Page:");
        panel.add(perPageLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        perPageEnabled = new JCheckBox();
        perPageEnabled.addActionListener(e -> updateComponents());
        perPageLabel.addActionListener(e -> {
            perPageEnabled.setSelected(!perPageEnabled.isSelected());
            updateComponents();
        });
        panel.add(perPageEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner starts at the default; the step of 1 lets the arrows move one page size at a
        // time within the minimum and maximum.
        perPage = new JSpinner(new SpinnerNumberModel(
                ListAnOrganizationsReplaysNodeSettings.PER_PAGE_DEFAULT_VALUE,
                ListAnOrganizationsReplaysNodeSettings.PER_PAGE_MINIMUM_VALUE,
                ListAnOrganizationsReplaysNodeSettings.PER_PAGE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(perPage, c);

        c.gridy++;

        // Label and field for parameter cursor
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel , c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        cursorEnabled.addActionListener(e -> updateComponents());
        cursorLabel.addActionListener(e -> {
            cursorEnabled.setSelected(!cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(cursorEnabled , c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cursor = new JTextField(30);
        panel.add(cursor, c);

        c.gridy++;

        // response format
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label has no listener, since there is no checkbox to toggle for the result format.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box is filled from the mapper list in the settings class; the custom renderer
        // controls how each mapper is shown in the list.
        resultFormat = new JComboBox<>(ListAnOrganizationsReplaysNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    // update components depending on being enabled or not
    private void updateComponents() {
        statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
        start.setEnabled(startEnabled.isSelected());
        end.setEnabled(endEnabled.isSelected());
        field.setEnabled(fieldEnabled.isSelected());
        project.setEnabled(projectEnabled.isSelected());
        environment.setEnabled(environmentEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        query.setEnabled(queryEnabled.isSelected());
        perPage.setEnabled(perPageEnabled.isSelected());
        cursor.setEnabled(cursorEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is copied, enabled or not, so the whole form round-trips through the
        // settings.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.statsPeriod(statsPeriod.getText());
        nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
        nodeSettings.start(start.getText());
        nodeSettings.startEnabled(startEnabled.isSelected());
        nodeSettings.end(end.getText());
        nodeSettings.endEnabled(endEnabled.isSelected());
        nodeSettings.field(field.getValues());
        nodeSettings.fieldEnabled(fieldEnabled.isSelected());
        nodeSettings.project(project.getValues());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.environment(environment.getText());
        nodeSettings.environmentEnabled(environmentEnabled.isSelected());
        nodeSettings.sort(sort.getText());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        // The spinner returns an Object; the cast unboxes it to the int that the settings expect.
        nodeSettings.perPage((int) perPage.getValue());
        nodeSettings.perPageEnabled(perPageEnabled.isSelected());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        // The identifier of the selected mapper is stored, and loading turns it back into a mapper
        // through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // passed settings untouched and the error reaches the dialog.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // nodeSettings is filled first so that every getter below returns the loaded value, or
        // whatever the settings class supplies for missing keys.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        statsPeriod.setText(nodeSettings.statsPeriod());
        statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
        start.setText(nodeSettings.start());
        startEnabled.setSelected(nodeSettings.startEnabled());
        end.setText(nodeSettings.end());
        endEnabled.setSelected(nodeSettings.endEnabled());
        // Arrays go back into the multi-value inputs as the saved lists, for example a project
        // list of two ids restores two entries.
        field.setValues(nodeSettings.field());
        fieldEnabled.setSelected(nodeSettings.fieldEnabled());
        project.setValues(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        environment.setText(nodeSettings.environment());
        environmentEnabled.setSelected(nodeSettings.environmentEnabled());
        sort.setText(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        perPage.setValue(nodeSettings.perPage());
        perPageEnabled.setSelected(nodeSettings.perPageEnabled());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        // Selection works only if the returned mapper matches one of the items in the combo box.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Loading sets the checkboxes with setSelected, which fires no ActionEvent, so the inputs'
        // enabled states have to be synced here once at the end.
        updateComponents();
    }
}
