/*
 * Swing options pane for the list node. Six query parameters (slug, code, latest, revision date,
 * limit and offset) each get a row with a clickable label, an enable checkbox and a value widget,
 * followed by a response-type combo box and a result-format combo box. updateComponents keeps
 * these consistent: it enables each value widget only while its checkbox is ticked and narrows the
 * result formats to the mappers that support the chosen response type. Settings pass through a
 * private LawBooksListNodeSettings instance in both directions, with validation before saving.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookslist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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
 * <code>NodeDialog</code> for the "List Law Books" node.
 *
 */
class LawBooksListNodeDialog extends NodeDialogPane {

    /**
     * Go-between for widgets and NodeSettings: saveSettingsTo fills it from the widgets, and
     * loadSettingsFrom fills the widgets from it.
     */
    private final LawBooksListNodeSettings nodeSettings = new LawBooksListNodeSettings();

    /**
     * Each parameter pairs a value widget with an Enabled checkbox that records whether the
     * parameter is set; the widget is editable only while its box is ticked.
     */
    private JTextField slug;
    private JCheckBox slugEnabled;
    private JTextField code;
    private JCheckBox codeEnabled;
    private JTextField latest;
    private JCheckBox latestEnabled;
    private JTextField revisionDate;
    private JCheckBox revisionDateEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;

    /**
     * The selected response type decides which mappers resultFormat lists.
     */
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring LawBooksListNode node dialog.
     */
    LawBooksListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid: the label right-aligned in column 0, the checkbox left-aligned
     * in column 1, and the value widget in column 2, which alone takes extra width. One
     * GridBagConstraints object is reused, so each row resets gridx, weightx, fill and anchor; the
     * braces only scope the per-row code.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton slugLabel = new LabelButton("Slug:");
            panel.add(slugLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                slugEnabled = new JCheckBox();
                // Ticking the box directly only needs the enabled states refreshed.
                slugEnabled.addActionListener(e -> updateComponents());
                // Clicking the label toggles the checkbox in code, and setSelected fires no action
                // event, so updateComponents must be called here explicitly.
                slugLabel.addActionListener(e -> {
                    slugEnabled.setSelected(!slugEnabled.isSelected());
                    updateComponents();
                });
                panel.add(slugEnabled, c);
                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                // Width hint of 30 columns; fill HORIZONTAL still stretches the field to its cell.
                slug = new JTextField(30);
                panel.add(slug, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton codeLabel = new LabelButton("Code:");
            panel.add(codeLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                codeEnabled = new JCheckBox();
                codeEnabled.addActionListener(e -> updateComponents());
                codeLabel.addActionListener(e -> {
                    codeEnabled.setSelected(!codeEnabled.isSelected());
                    updateComponents();
                });
                panel.add(codeEnabled, c);
                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                code = new JTextField(30);
                panel.add(code, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton latestLabel = new LabelButton("Latest:");
            panel.add(latestLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                latestEnabled = new JCheckBox();
                latestEnabled.addActionListener(e -> updateComponents());
                latestLabel.addActionListener(e -> {
                    latestEnabled.setSelected(!latestEnabled.isSelected());
                    updateComponents();
                });
                panel.add(latestEnabled, c);
                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                latest = new JTextField(30);
                panel.add(latest, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton revisionDateLabel = new LabelButton("Revision Date:");
            panel.add(revisionDateLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                revisionDateEnabled = new JCheckBox();
                revisionDateEnabled.addActionListener(e -> updateComponents());
                revisionDateLabel.addActionListener(e -> {
                    revisionDateEnabled.setSelected(!revisionDateEnabled.isSelected());
                    updateComponents();
                });
                panel.add(revisionDateEnabled, c);
                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                revisionDate = new JTextField(30);
                panel.add(revisionDate, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton limitLabel = new LabelButton("Limit:");
            panel.add(limitLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                limitEnabled = new JCheckBox();
                limitEnabled.addActionListener(e -> updateComponents());
                limitLabel.addActionListener(e -> {
                    limitEnabled.setSelected(!limitEnabled.isSelected());
                    updateComponents();
                });
                panel.add(limitEnabled, c);
                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                // The default and bounds come from the settings class, with a step of 1.
                limit = new JSpinner(new SpinnerNumberModel(LawBooksListNodeSettings.LIMIT_DEFAULT_VALUE, LawBooksListNodeSettings.LIMIT_MINIMUM_VALUE, LawBooksListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
                panel.add(limit, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton offsetLabel = new LabelButton("Offset:");
            panel.add(offsetLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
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
                offset = new JSpinner(new SpinnerNumberModel(LawBooksListNodeSettings.OFFSET_DEFAULT_VALUE, LawBooksListNodeSettings.OFFSET_MINIMUM_VALUE, LawBooksListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
                panel.add(offset, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            // A plain label, not a LabelButton, because this row has no checkbox to toggle.
            panel.add(new JLabel("Response Type:"), c);
            {
                c.gridx += 1;
                panel.add(new JLabel(""), c);
                c.gridx += 1;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                responseType = new JComboBox<>(LawBooksListNodeSettings.RESPONSE_TYPE_VALUES);
                // Changing the response type re-filters the result formats.
                responseType.addActionListener(e -> updateComponents());
                panel.add(responseType, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx += 1;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                resultFormat = new JComboBox<>(LawBooksListNodeSettings.MAPPERS);
                // The renderer draws each ResponseMapper entry rather than its toString.
                resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(resultFormat, c);
            }
        }
        c.gridy++;

        return panel;
    }

    /**
     * Changes only enabled states and the items of resultFormat; resultFormat has no listener, so
     * rebuilding it cannot call back into this method.
     */
    private void updateComponents() {
        slug.setEnabled(slugEnabled.isSelected());
        code.setEnabled(codeEnabled.isSelected());
        latest.setEnabled(latestEnabled.isSelected());
        revisionDate.setEnabled(revisionDateEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());

        // Remembers the current choice, rebuilds the list from MAPPERS with only the mappers that
        // support the selected response type, then tries to restore the choice. If the old mapper
        // was filtered out, setSelectedItem on this non-editable box leaves the selection as it
        // is: the first item added, or none when no mapper fits.
        Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (ResponseMapper mapper : LawBooksListNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Text and values are stored even for unticked parameters, together with their flags, so
        // turning a parameter off keeps its last value for the next load.
        nodeSettings.slug(slug.getText());
        nodeSettings.slugEnabled(slugEnabled.isSelected());
        nodeSettings.code(code.getText());
        nodeSettings.codeEnabled(codeEnabled.isSelected());
        nodeSettings.latest(latest.getText());
        nodeSettings.latestEnabled(latestEnabled.isSelected());
        nodeSettings.revisionDate(revisionDate.getText());
        nodeSettings.revisionDateEnabled(revisionDateEnabled.isSelected());
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());

        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Stores the mapper's identifier string, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so invalid settings throw InvalidSettingsException
        // instead of being stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // setSelected on the checkboxes fires no action events, so the enabled states stay stale
        // until the final updateComponents call.
        slug.setText(nodeSettings.slug());
        slugEnabled.setSelected(nodeSettings.slugEnabled());
        code.setText(nodeSettings.code());
        codeEnabled.setSelected(nodeSettings.codeEnabled());
        latest.setText(nodeSettings.latest());
        latestEnabled.setSelected(nodeSettings.latestEnabled());
        revisionDate.setText(nodeSettings.revisionDate());
        revisionDateEnabled.setSelected(nodeSettings.revisionDateEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());

        // The response type is set before the result format; if it changes, the combo's listener
        // filters the mapper list before the stored mapper is chosen.
        responseType.setSelectedItem(nodeSettings.responseType());
        // getResponseMapper resolves the stored identifier to a mapper object so that it can match
        // the combo's items.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Syncs the enabled states with the loaded flags and re-filters the result formats while
        // keeping the loaded choice.
        updateComponents();
    }

}
