/*
 * Builds the Swing options tab for a node that lists organizations, and moves values between its
 * widgets and a ListYourOrganizationsNodeSettings instance. Four optional parameters (owner,
 * cursor, query and sort by) each get a row with a label, an enable checkbox and a value widget. A
 * last row offers the result format as a combo box of ResponseMapper entries. Clicking the label
 * or the checkbox toggles the flag and calls updateComponents, which enables each value widget
 * only while its flag is on. On load, values flow from the settings object into the widgets; on
 * save, they flow back, are validated, and only then are written out.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourorganizations;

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

/** Dialog for the node "List Your Organizations". */
class ListYourOrganizationsNodeDialog extends NodeDialogPane
{
    /**
     * One settings object is reused for every load and save and sits between the widgets and the
     * KNIME settings objects.
     */
    private final ListYourOrganizationsNodeSettings nodeSettings;

    // Owner
    private JCheckBox owner;
    private JCheckBox ownerEnabled;

    // Cursor
    private JTextField cursor;
    private JCheckBox cursorEnabled;

    // Query
    private JTextField query;
    private JCheckBox queryEnabled;

    // Sort by
    private JTextField sortBy;
    private JCheckBox sortByEnabled;

    // Result Format
    private JComboBox<ResponseMapper> resultFormat;

    /** Creates a new instance. */
    ListYourOrganizationsNodeDialog()
    {
        this.nodeSettings = new ListYourOrganizationsNodeSettings();

        final Component optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    private Component createOptionsPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor before adding its label, since values carried over from the row
        // before would misplace it.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Owner
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton ownerLabel = new LabelButton("Owner:");
        panel.add(ownerLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.ownerEnabled = new JCheckBox();
        // The row label is a button that flips the checkbox with setSelected. That call fires no
        // action event, so the label's listener must call updateComponents itself.
        this.ownerEnabled.addActionListener(e -> updateComponents());
        ownerLabel.addActionListener(e ->
        {
            this.ownerEnabled.setSelected(!this.ownerEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.ownerEnabled, c);

        // Only the value column gets weight 1.0 and horizontal fill. Extra width goes to the value
        // widgets, while labels and checkboxes keep their preferred size.
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Owner is a boolean parameter, so its value widget is a second checkbox. Its text stays
        // fixed and does not follow its state.
        this.owner = new JCheckBox("true");
        panel.add(this.owner, c);

        // Cursor
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.cursorEnabled = new JCheckBox();
        this.cursorEnabled.addActionListener(e -> updateComponents());
        cursorLabel.addActionListener(e ->
        {
            this.cursorEnabled.setSelected(!this.cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.cursorEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.cursor = new JTextField(30);
        panel.add(this.cursor, c);

        // Query
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.queryEnabled = new JCheckBox();
        this.queryEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e ->
        {
            this.queryEnabled.setSelected(!this.queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.queryEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.query = new JTextField(30);
        panel.add(this.query, c);

        // Sort by
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortByLabel = new LabelButton("Sort By:");
        panel.add(sortByLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sortByEnabled = new JCheckBox();
        this.sortByEnabled.addActionListener(e -> updateComponents());
        sortByLabel.addActionListener(e ->
        {
            this.sortByEnabled.setSelected(!this.sortByEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.sortByEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.sortBy = new JTextField(30);
        panel.add(this.sortBy, c);

        // Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the combo box lines up with the value
        // widgets above. The result format has no enable flag.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box lists the settings class's MAPPERS array directly, and the custom renderer
        // draws each mapper entry.
        this.resultFormat = new JComboBox<>(ListYourOrganizationsNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes here. A disabled field keeps its text, and saveSettingsTo
     * still stores that text along with the off flag.
     */
    private void updateComponents()
    {
        this.owner.setEnabled(ownerEnabled.isSelected());
        this.cursor.setEnabled(cursorEnabled.isSelected());
        this.query.setEnabled(queryEnabled.isSelected());
        this.sortBy.setEnabled(sortByEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException
    {
        this.nodeSettings.owner(this.owner.isSelected());
        this.nodeSettings.ownerEnabled(this.ownerEnabled.isSelected());
        this.nodeSettings.cursor(this.cursor.getText());
        this.nodeSettings.cursorEnabled(this.cursorEnabled.isSelected());
        this.nodeSettings.query(this.query.getText());
        this.nodeSettings.queryEnabled(this.queryEnabled.isSelected());
        this.nodeSettings.sortBy(this.sortBy.getText());
        this.nodeSettings.sortByEnabled(this.sortByEnabled.isSelected());
        // The cast holds because the combo box is filled only from MAPPERS. The mapper's
        // identifier is what gets stored.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written. If it throws InvalidSettingsException, the
        // exception propagates and the outgoing settings stay unwritten.
        this.nodeSettings.validateSettings();

        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException
    {
        // Settings are first loaded into the settings object, and the widgets are then set from
        // its getters.
        this.nodeSettings.loadSettingsFrom(settings);

        this.owner.setSelected(this.nodeSettings.owner());
        this.ownerEnabled.setSelected(this.nodeSettings.ownerEnabled());
        this.cursor.setText(this.nodeSettings.cursor());
        this.cursorEnabled.setSelected(this.nodeSettings.cursorEnabled());
        this.query.setText(this.nodeSettings.query());
        this.queryEnabled.setSelected(this.nodeSettings.queryEnabled());
        this.sortBy.setText(this.nodeSettings.sortBy());
        this.sortByEnabled.setSelected(this.nodeSettings.sortByEnabled());
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // Needed because setSelected on the enable checkboxes fires no action event. Without this
        // call, the value widgets would keep their earlier enabled state.
        updateComponents();
    }
}
