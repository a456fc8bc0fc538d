/*
 * Builds a one-tab Swing dialog for the laws-list node with five optional query fields, a response
 * type and a result format. Each optional field is a row of a clickable label, an enable checkbox
 * and an input. Toggling either the label or the checkbox calls updateComponents, which enables
 * each input to match its checkbox and refills the result-format list with the mappers that
 * support the chosen response type. loadSettingsFrom copies a private LawsListNodeSettings into
 * the widgets and ends with updateComponents, while saveSettingsTo copies the widgets back,
 * validates and writes them out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawslist;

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

class LawsListNodeDialog extends NodeDialogPane {

    private final LawsListNodeSettings nodeSettings;

    private JTextField bookId;

    /**
     * Each ...Enabled checkbox decides whether its matching input can be edited, and its state is
     * saved next to the value.
     */
    private JCheckBox bookIdEnabled;

    private JTextField bookLatest;

    private JCheckBox bookLatestEnabled;

    private JTextField bookRevisionDate;

    private JCheckBox bookRevisionDateEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JComboBox<String> responseType;

    private JComboBox<ResponseMapper> resultFormat;

    LawsListNodeDialog() {
        nodeSettings = new LawsListNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One GridBagConstraints object is reused for every row. gridy moves down one row and
        // gridx walks columns 0 to 2, while weightx and fill are reset on each row so that only
        // the input column stretches.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bookIdLabel = new LabelButton("Book Id:");
        panel.add(bookIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bookIdEnabled = new JCheckBox();
        // Ticking the box brings the enabled states up to date at once.
        bookIdEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code, but setSelected fires no action event, so
        // updateComponents has to be called here.
        bookIdLabel.addActionListener(e -> {
            bookIdEnabled.setSelected(!bookIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(bookIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns set the preferred width, and the horizontal fill can widen the field
        // further.
        bookId = new JTextField(30);
        panel.add(bookId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bookLatestLabel = new LabelButton("Book Latest:");
        panel.add(bookLatestLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bookLatestEnabled = new JCheckBox();
        bookLatestEnabled.addActionListener(e -> updateComponents());
        bookLatestLabel.addActionListener(e -> {
            bookLatestEnabled.setSelected(!bookLatestEnabled.isSelected());
            updateComponents();
        });
        panel.add(bookLatestEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        bookLatest = new JTextField(30);
        panel.add(bookLatest, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bookRevisionDateLabel = new LabelButton("Book Revision Date:");
        panel.add(bookRevisionDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bookRevisionDateEnabled = new JCheckBox();
        bookRevisionDateEnabled.addActionListener(e -> updateComponents());
        bookRevisionDateLabel.addActionListener(e -> {
            bookRevisionDateEnabled.setSelected(!bookRevisionDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(bookRevisionDateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        bookRevisionDate = new JTextField(30);
        panel.add(bookRevisionDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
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
        // Takes its default and bounds from LawsListNodeSettings and steps by 1.
        limit = new JSpinner(new SpinnerNumberModel(
            LawsListNodeSettings.LIMIT_DEFAULT_VALUE,
            LawsListNodeSettings.LIMIT_MINIMUM_VALUE,
            LawsListNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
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
        offset = new JSpinner(new SpinnerNumberModel(
            LawsListNodeSettings.OFFSET_DEFAULT_VALUE,
            LawsListNodeSettings.OFFSET_MINIMUM_VALUE,
            LawsListNodeSettings.OFFSET_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This row has no enable checkbox, so it uses a plain label and an empty middle cell.
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(LawsListNodeSettings.RESPONSE_TYPE_VALUES);
        // Changing the response type filters the result-format list again.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(LawsListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Runs after every checkbox, label or response-type change and once more at the end of
     * loading.
     */
    private void updateComponents() {
        bookId.setEnabled(bookIdEnabled.isSelected());
        bookLatest.setEnabled(bookLatestEnabled.isSelected());
        bookRevisionDate.setEnabled(bookRevisionDateEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());

        // Keeps the current choice so it can be restored after the list is rebuilt.
        Object previousSelection = resultFormat.getSelectedItem();
        // removeAllItems clears the selection, and the first addItem then selects the first
        // supported mapper. If no mapper supports the type, the list stays empty with nothing
        // selected.
        resultFormat.removeAllItems();
        for (ResponseMapper mapper : LawsListNodeSettings.MAPPERS) {
            // For example, if only one mapper supports the newly chosen response type, the list
            // shrinks to that one entry and it becomes the selection.
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        // The previous mapper is selected again only if it passed the filter, because a
        // non-editable combo box ignores an item it does not hold.
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are saved even when their checkbox is off, and the enabled flags are stored
        // separately.
        nodeSettings.bookId(bookId.getText());
        nodeSettings.bookIdEnabled(bookIdEnabled.isSelected());
        nodeSettings.bookLatest(bookLatest.getText());
        nodeSettings.bookLatestEnabled(bookLatestEnabled.isSelected());
        nodeSettings.bookRevisionDate(bookRevisionDate.getText());
        nodeSettings.bookRevisionDateEnabled(bookRevisionDateEnabled.isSelected());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // The cast and the call need a selected mapper, so at least one mapper must support the
        // current response type.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // A validation failure throws InvalidSettingsException before anything is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        bookId.setText(nodeSettings.bookId());
        // setSelected on a checkbox fires no action event, so the enabled state of each input
        // stays out of date until updateComponents runs at the end.
        bookIdEnabled.setSelected(nodeSettings.bookIdEnabled());
        bookLatest.setText(nodeSettings.bookLatest());
        bookLatestEnabled.setSelected(nodeSettings.bookLatestEnabled());
        bookRevisionDate.setText(nodeSettings.bookRevisionDate());
        bookRevisionDateEnabled.setSelected(nodeSettings.bookRevisionDateEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // The response type is set before the result format because its action listener runs
        // updateComponents. That way the list is already filtered for this type when the stored
        // mapper is selected.
        responseType.setSelectedItem(nodeSettings.responseType());
        // If the stored mapper does not support the type, it is missing from the list and the
        // selection made during filtering stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Matches each input's enabled state to its loaded checkbox and filters the list once
        // more, keeping the selection just made.
        updateComponents();
    }

}
